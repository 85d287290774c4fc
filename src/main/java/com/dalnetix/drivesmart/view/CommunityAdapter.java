/*
 * Serves two tabs from one adapter, choosing data by the static CommunityFragment.CURRENT_TAB: tab
 * 0 shows community events and tab 1 shows friends, with an optional pending-requests row at the
 * top. updateEvents and updateFriends replace or extend the backing lists and call
 * notifyDataSetChanged only when their own tab is current. getCount, getView and isEnabled share
 * one rule: when requests is above zero and no filtering is active, row 0 is the requests row and
 * friend n sits at row n + 1. setFilteredItems and setFiltering change the shown friend list and
 * the flag that hides the requests row.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.view.communityEvents.BadgeEvent;
import com.dalnetix.drivesmart.view.communityEvents.BaseEvent;
import com.dalnetix.drivesmart.view.communityEvents.CommunityViewHolder;
import com.dalnetix.drivesmart.view.communityEvents.FriendEvent;
import com.dalnetix.drivesmart.view.communityEvents.RecordEvent;
import com.dalnetix.drivesmart.view.communityEvents.TripEvent;
import com.dalnetix.drivesmart.view.fragment.CommunityFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommunityAdapter extends BaseAdapter implements Filterable {

    /**
     * Count of friends in filteredFriends that use the app, recomputed in updateHeaderStrings and
     * put into the social-friends header.
     */
    private int totalUsingApp;

    /**
     * List types: getHeaderText picks section headers by them, and isEnabled enables friend rows
     * only for TYPE_APP_FRIENDS.
     */
    public static final int TYPE_APP_FRIENDS = 0;
    public static final int TYPE_RECEIVED_REQUESTS = 1;
    public static final int TYPE_SOCIAL_FRIENDS = 2;
    private String headerTypeSocialFriends1;
    private String headerTypeSocialFriends2;
    private String headerTypeReceivedRequests;
    /**
     * Overwritten each time a row is built, so it only refers to the last built row; each row view
     * keeps its own holder through setTag.
     */
    private CommunityViewHolder holder;
    /**
     * Created lazily in getFilter, and only while tab 1 is current; until then updateFriends has
     * no filter to pass new lists to.
     */
    private FriendsFilter filter;
    private int listType;
    /**
     * Tab 0 data; getView and getCount index into it directly.
     */
    private List<Event> events = new ArrayList<Event>();
    private List<Friend> friends = new ArrayList<Friend>();
    /**
     * The friends actually shown on tab 1; updateFriends sets it to the same list object as
     * friends.
     */
    private List<Friend> filteredFriends = new ArrayList<Friend>();
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * While true, the pending-requests row is left out of counting, layout and enabling.
     */
    private boolean isFiltering = false;
    /**
     * Read once in the constructor, so new friend requests arriving later do not change the
     * requests row of this adapter.
     */
    private final int requests;
    private View.OnClickListener clickListener;
    private final View.OnLongClickListener longClick;
    private final ImageDownloader imageDownloader;

    public CommunityAdapter(Context context, View.OnClickListener listener, View.OnLongClickListener longClickListener, int type) {
        this.clickListener = listener;
        this.longClick = longClickListener;
        this.listType = type;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = new ImageDownloader();
        requests = Application.getNotifications().getNewFriendRequests();
    }

    /**
     * Both friends and filteredFriends end up pointing at new_friends, and the header strings are
     * recounted from it; when tab 1 is not current the data changes without a notify.
     */
    public void updateFriends(List<Friend> new_friends) {
        this.friends = new_friends;
        this.filteredFriends = new_friends;
        if(filter!=null){
            filter.updateCompleteList(new_friends);
        }
        updateHeaderStrings();
        if(CommunityFragment.CURRENT_TAB == 1)
            notifyDataSetChanged();
    }
    public void updateEvents(List<Event> new_events, boolean addEvents) {
        // Appending goes into whatever list was last assigned, which after a replace is the
        // caller's own list object, so that list grows too.
        if(addEvents){
            Debugger.debug("community", "-- AÑADIMOS EVENTOS A LOS QUE YA HABÍAN!! --");
            //Añadimos los nuevos eventos a donde ya habían
            events.addAll(new_events);
        }else{
            Debugger.debug("community", "-- NUEVOS EVENTOS!! --");
            //Pillamos los nuevos eventos y los mostramos
            events = new_events;
        }
        if(CommunityFragment.CURRENT_TAB == 0){
            notifyDataSetChanged();
        }
    }

    /**
     * Example on tab 1: 5 friends, requests = 2, not filtering gives 6 rows; the same while
     * filtering gives 5. Any other tab value gives 0.
     */
    @Override
    public int getCount() {

        int cant=0;
        switch (CommunityFragment.CURRENT_TAB)
        {
            case 0:
                cant= events.size();
                break;
            case 1:
                Debugger.debug("search", "isFiltering COUNT ----> "+isFiltering);
                Debugger.debug("search", "requests COUNT ----> "+requests);
                cant= filteredFriends.size() + ((!isFiltering && requests > 0) ? 1 : 0);
                Debugger.debug("search", "SIZE ----> "+cant);
                break;
        }


        return cant;
    }

    /**
     * On tab 1 the position is a plain index into filteredFriends with no shift for the requests
     * row; getView and isEnabled shift before calling it. Other tab values give null.
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        switch (CommunityFragment.CURRENT_TAB)
        {
            case 0:
                item = events.get(position);
                break;
            case 1:
                Friend friend = filteredFriends.get(position);
                item= friend;
                break;
        }

        return item;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (CommunityFragment.CURRENT_TAB)
        {
            case 0:
                // convertView is ignored on this tab; each call builds a new view from the event
                // type.
                Event event = events.get(position);

                BaseEvent u_event=null;

                    // Types 1 to 4 map to the four event views, and any other type gets an
                    // empty view. A new event view is built on every call, with no
                    // recycling.
                    if(event.getEvent_type()==1){
                        u_event = new BadgeEvent(context, inflater, event, imageDownloader);
                    }else if(event.getEvent_type()==2){
                        u_event = new FriendEvent(context, inflater, event, imageDownloader);
                    }else if(event.getEvent_type()==3){
                        u_event = new RecordEvent(context, inflater, event, imageDownloader);
                    }else if(event.getEvent_type()==4){
                        u_event = new TripEvent(context, inflater, event, imageDownloader);
                    }
                    if(u_event!=null)
                        convertView = u_event.getView();
                    else
                        convertView = new View(context);

                break;
            case 1:
                Debugger.debug("search", "***********");
                //Si se esta filtrando lo siguiente no se muestra
                Debugger.debug("search", "isFiltering ----> "+isFiltering);
                Debugger.debug("search", "position ----> "+position);
                Debugger.debug("search", "requests ----> "+requests);
                //Hay peticiones que mostrar y no se esta filtrando
                if(requests >  0 && position == 0 && !isFiltering) {
                    convertView = buildPendingFriendsRequest(convertView, parent);
                } else {
                    // The shift applies whenever the requests row occupies position 0 (see
                    // getCount).
                    if(requests > 0 && !isFiltering){
                        position = position - 1;
                    }
                    Friend friend = filteredFriends.get(position);
                    // The shifted position is also what buildFriendUiRow uses to compare headers
                    // with the previous friend.
                    convertView = buildFriendUiRow(convertView, position, parent, friend);
                    convertView.setOnClickListener(clickListener);
                    convertView.setOnLongClickListener(longClick);
                }

                break;
        }

        return convertView;
    }

    /**
     * Build the view for pending requests.
     * @param convertView
     * @param parent
     * @return
     */
    private View buildPendingFriendsRequest(View convertView, ViewGroup parent) {
        // Always inflates a new row instead of reusing convertView, so a recycled friend row is
        // never mistaken for the requests row.
        convertView = inflater.inflate(R.layout.list_item_friends_request, parent, false);

        holder = new CommunityViewHolder();
        holder.txt_friends_request = (TextView) convertView.findViewById(R.id.txt_friends_request);

        // One request uses the singular string; more use the plural string with the count as its
        // format argument.
        if (requests == 1) {
            holder.txt_friends_request.setText(context.getResources().getString(R.string.community_friendship_request));
        } else {
            holder.txt_friends_request.setText(context.getResources().getString(R.string.community_friendship_requests, requests));
        }

        holder.row_content = convertView;
        holder.row_content.setOnClickListener(clickListener);

        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Prepares the UI for friends view holder
     * @param view The view root
     * @param friendPosition the position on the array
     * @param parent the viewgroup
     * @param friend the object friend
     */
    private View buildFriendUiRow(View view, int friendPosition, ViewGroup parent, Friend friend) {
        // Picks the layout by whether the friend is the logged-in user and inflates a fresh row
        // each call; the two layouts carry different widgets, which is why most holder fields are
        // null-checked below.
        String headerText;
        boolean displayHeader;
        UserPoints user = friend.getUserPoints();
        if(LoginManager.getUserId().equalsIgnoreCase(friend.getUserId())) {

            view = inflater.inflate(R.layout.list_item_friends_its_you, null);
        } else {
           	 view = inflater.inflate(R.layout.list_item_friends, null);
        }
        holder = new CommunityViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.header = (TextView) view.findViewById(R.id.header);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.points = (TextView) view.findViewById(R.id.points);
        holder.levelname = (TextView) view.findViewById(R.id.levelname);
        // The button id comes from the Facebook SDK's R class rather than the app's own.
        holder.button = (Button) view.findViewById(com.facebook.android.R.id.button);
        holder.btnAccept = (ImageButton) view.findViewById(R.id.btnAccept);
        holder.btnDeny = (ImageButton) view.findViewById(R.id.btnDeny);
        holder.friend = friend;
        if (holder.button != null) {
            holder.button.setOnClickListener(clickListener);
        }

        if (holder.btnAccept!= null) {
              holder.btnAccept.setOnClickListener(clickListener);
        }
        if (holder.btnDeny != null) {
              holder.btnDeny.setOnClickListener(clickListener);
        }

        view.setTag(holder);

        holder.name.setText(friend.getFullName());

        // TODO image cache
        holder.image.setImageResource(R.drawable.profile);

        if (holder.header != null) {
            headerText = getHeaderText(friendPosition);
            // A header shows only on the first friend of a section: it is hidden when the text is
            // null or equals the previous friend's. Example for TYPE_SOCIAL_FRIENDS with [using,
            // using, not using]: headers appear at 0 and 2; position 0 compares with null from
            // position -1.
            displayHeader = (headerText==null || headerText.equals(getHeaderText(friendPosition-1))) ? false : true;

            if (displayHeader) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(headerText);
            } else {
                holder.header.setVisibility(View.GONE);
            }
        }

        if (holder.levelname != null) {
            String level = user.getLevelName();
            // TODO add title text
            // change color and title when necessary
            holder.levelname.setText(level==null ? "" : UtilsLanguage.toUpperCase(level, Locale.getDefault()));
        }

        if (holder.points != null) {
            // Formats the points as an integer with the default locale's grouping, e.g. 12345 as
            // "12,345" in English.
            String pts = NumberFormat.getIntegerInstance().format(user.getPoints());
                holder.points.setText(pts+" "+context.getString(R.string.general_pts));
        }


        // The checks run in priority order, so a connected friend hides the button even if request
        // flags are also set; only the using-app and invite cases change points and level
        // visibility.
        if (holder.button != null) {
            holder.button.setTag(friend);
            holder.btnAccept.setTag(friend);
            holder.btnDeny.setTag(friend);

            // decide which button to show
            holder.button.setVisibility(View.VISIBLE);
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnDeny.setVisibility(View.GONE);

            if (friend.isConnected()) {
                holder.button.setVisibility(View.GONE);
            } else if (friend.isConnectRequestReceived()) {
                holder.button.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnDeny.setVisibility(View.VISIBLE);
            } else if (friend.isConnectRequestSent()) {
                holder.button.setText(R.string.find_friends_button_request_sent);
                holder.button.setBackgroundResource(R.drawable.btn_req_sent);
            } else if (friend.isUsingApp()) {
                holder.points.setVisibility(View.VISIBLE);
                holder.levelname.setVisibility(View.VISIBLE);
                holder.button.setText(R.string.find_friends_button_send_request);
                holder.button.setBackgroundResource(R.drawable.btn_add_friend);
            } else {
                holder.points.setVisibility(View.GONE);
                holder.levelname.setVisibility(View.GONE);
                holder.button.setText(R.string.find_friends_button_invite);
                holder.button.setBackgroundResource(R.drawable.btn_add_friend);
            }
        }

        // The logged-in user's picture comes from the locally stored bitmap and is left as the
        // default profile drawable when none is stored; other friends load from their URL when
        // there is one.
        if(LoginManager.getUserId().equalsIgnoreCase(friend.getUserId())){
        	Bitmap bm = FileUtil.getUserImageBitmap();
        	if(bm != null){
        		  holder.image.setImageBitmap(bm);
        	}
        } else if (friend.getImageURL() != null) {
            imageDownloader.download(friend.getImageURL(), holder.image);
        }

        // todo - hack!! to remove!!
        if(friend.isMyFriend()){
            // Runs after the state branches above, so a friend marked as mine loses the button
            // whatever those branches chose.
            holder.button.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Gets the header text for the item at the given position
     * @param pos The item's position
     * @return The header text of the item's section, null if there is none
     */
    private String getHeaderText(int pos) {
        // Negative positions give null, which lets the first friend always differ from its
        // predecessor; TYPE_APP_FRIENDS returns null for every row, so that list shows no headers.
        String text = null;
        if (pos >= 0) {
            Friend friend = (Friend) getItem(pos);
            switch (listType) {
            case TYPE_RECEIVED_REQUESTS:
                text = headerTypeReceivedRequests;
                break;
            case TYPE_SOCIAL_FRIENDS:
                if (friend.isUsingApp()) {
                    text = headerTypeSocialFriends1;
                } else {
                    text = headerTypeSocialFriends2;
                }
                break;
            }
        }
        return text;
    }

    /**
     * Updates the section strings
     */
    private void updateHeaderStrings() {
        // Counts over filteredFriends, so with a filtered list set the header number reflects that
        // list, not the full one.
        totalUsingApp = 0;
        for (Friend item : filteredFriends) {
            if (item.isUsingApp()) {
                totalUsingApp++;
            }
        }

        headerTypeReceivedRequests = context.getString(R.string.find_friends_incoming_request);
        headerTypeSocialFriends1 = UtilsLanguage.toUpperCase(context.getString(R.string.find_friends_x_facebook_friends, totalUsingApp), Locale.getDefault());
        headerTypeSocialFriends2 = context.getString(R.string.find_friends_invite_facebook);
    }

    /**
     * Example with requests = 2, no filtering: row 0 becomes -1 and is enabled only when listType
     * is TYPE_APP_FRIENDS; row 3 checks filteredFriends[2] and is disabled if it is the logged-in
     * user.
     */
    @Override
    public boolean isEnabled(int position) {

        boolean enabled = true;

        if (CommunityFragment.CURRENT_TAB == 1) {
            // While the pending-requests row is shown (see getCount) it is row 0, and friend n is
            // row n + 1.
            if (!isFiltering && requests > 0) {
                position--;
            }
            enabled = listType == TYPE_APP_FRIENDS && (position < 0 || !LoginManager.getUserId().equalsIgnoreCase(((Friend) getItem(position)).getUserId()));
        }
        return enabled;
    }

    /**
     * Returns null on any tab but 1; the filter is built with the friends list current at that
     * first call and later lists reach it through updateFriends.
     */
    @Override
    public Filter getFilter() {
        Filter filter = null;
        if(CommunityFragment.CURRENT_TAB == 1){
             if(this.filter ==  null){
                 this.filter = new FriendsFilter(this, friends);
             }

            Debugger.debug("search", "**getFilter**");
            filter = this.filter;
        }

        return filter;
    }

    /**
     * Replaces the shown friends without notifying or recounting header strings.
     */
    public void setFilteredItems(List<Friend> filteredElements) {
        this.filteredFriends = filteredElements;
    }

    /**
     * Changes the row layout of tab 1 at once, since getCount, getView and isEnabled read it on
     * every call.
     */
    public void setFiltering(boolean isFiltering) {
        this.isFiltering = isFiltering;
    }

}
