/*
 * Binds Friend entries to list rows, using a separate layout for the signed-in user's own entry
 * and showing section headers that depend on the list type. The header strings are computed from
 * the items by updateHeaderStrings, once in the constructor and again after every
 * notifyDataSetChanged, because one header embeds the count of friends using the app. getView
 * shows a header only on the first row of each run of rows with the same header text. All row
 * buttons share one click listener, and each button carries its Friend as a tag so the listener
 * can tell which row was tapped.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class FriendsListAdapter extends ArrayAdapter<Friend> {
	
	/**
	 * List types read by getHeaderText to pick header text and by isEnabled to decide which rows
	 * can be clicked.
	 */
	public static final int TYPE_APP_FRIENDS = 0;
	public static final int TYPE_RECEIVED_REQUESTS = 1;
	public static final int TYPE_SOCIAL_FRIENDS = 2;
	
	/**
	 * Caches the child views of an inflated row; any field is null when the inflated layout has no
	 * view with that id, which is why getView checks them before use.
	 */
	class ViewHolder
	{
    	private ImageView image;
    	private TextView header;
    	private TextView name;
    	private TextView points;
    	private TextView levelname;
    	private Button button;
    	private ImageButton btnAccept;
    	private ImageButton btnDeny;
	}

    private List<Friend> items;
    private Context context = null;
    private LayoutInflater inflator = null;
    private ImageDownloader imageDownloader;
    private int layoutId;
    private View.OnClickListener clickListener;
    private String headerTypeReceivedRequests;
    private String headerTypeSocialFriends1;
    private String headerTypeSocialFriends2;
    private int totalUsingApp;
    private int listType;
    
    public FriendsListAdapter(Context context, List<Friend> items, View.OnClickListener clickListener, int listType){
    	super(context, R.layout.list_item_friends, R.id.name, items);
        inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	layoutId = R.layout.list_item_friends;
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.listType = listType;
        this.imageDownloader = new ImageDownloader();
        // Must run after items and context are assigned, since it iterates items and reads strings
        // from context.
        updateHeaderStrings();
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	
    	final Friend friend = getItem(position);
    	UserPoints points = friend.getUserPoints();
    	
    	ViewHolder holder = null;
    	if(convertView == null)
    	{
            // The signed-in user's own entry gets its own layout; ids are compared ignoring case,
            // the same test used in getItemViewType, isEnabled and the image branch below.
            if(LoginManager.getUserId().equalsIgnoreCase(friend.getUserId())){
            	convertView = inflator.inflate(R.layout.list_item_friends_its_you, null);
            } else{
            	convertView = inflator.inflate(layoutId, null);
            }
            
        	holder = new ViewHolder();
        	holder.image = (ImageView)convertView.findViewById(R.id.image);
        	holder.header = (TextView)convertView.findViewById(R.id.header);
        	holder.name = (TextView)convertView.findViewById(R.id.name);
        	holder.points = (TextView)convertView.findViewById(R.id.points);
        	holder.levelname = (TextView)convertView.findViewById(R.id.levelname);
        	holder.button = (Button)convertView.findViewById(R.id.button);
        	holder.btnAccept = (ImageButton)convertView.findViewById(R.id.btnAccept);
        	holder.btnDeny = (ImageButton)convertView.findViewById(R.id.btnDeny);
        	// Listeners are attached once per inflated row; the row's current Friend reaches the
        	// listener through the button tags set on every bind.
        	if (holder.button != null) {
        		holder.button.setOnClickListener(clickListener);
        	}
        	if (holder.btnAccept != null) {
        		holder.btnAccept.setOnClickListener(clickListener);
        	}
        	if (holder.btnDeny != null) {
        		holder.btnDeny.setOnClickListener(clickListener);
        	}
            convertView.setTag(holder);
        }
    	else
    	{
            holder = (ViewHolder)convertView.getTag();
        }
    	
    	holder.name.setText(friend.getFullName());
    	// Resets to the placeholder first so a reused row does not keep the previous friend's
    	// photo while the new one downloads or when this friend has no image URL.
    	holder.image.setImageResource(R.drawable.profile);
    	
    	if (holder.header != null) {
	    	String headerText = getHeaderText(position);
	    	// Row 0 compares against getHeaderText(-1), which is null, so a non-null header always
	    	// shows on the first row. Example for TYPE_SOCIAL_FRIENDS with rows [using app, using
	    	// app, not using]: rows 0 and 2 show a header and row 1 hides it. For TYPE_APP_FRIENDS
	    	// the text is null and the header is always hidden.
	    	boolean showHeader = (headerText != null) && !headerText.equals(getHeaderText(position-1));
	    	if (showHeader) {
	    		holder.header.setVisibility(View.VISIBLE);
	    		holder.header.setText(headerText);
	    	} else {
	    		holder.header.setVisibility(View.GONE);
	    	}
    	}
    	
    	//set levelname and points if needed
    	if (holder.levelname != null) {
	    	String level = points.getLevelName();
	    	// A null level name becomes empty text rather than leaving the previous row's text.
	    	holder.levelname.setText(level == null ? "" : UtilsLanguage.toUpperCase(level, Locale.getDefault()));
    	}
    	if (holder.points != null) {
    		// Grouped by the default locale, e.g. 12345 becomes "12,345" under an English locale,
    		// then followed by the localized points suffix.
    		String pts = NumberFormat.getIntegerInstance().format(points.getPoints());
    		holder.points.setText(pts + " " + context.getString(R.string.general_pts));
    	}
    	
    	//set button values
    	if (holder.button != null) {
        	holder.button.setTag(friend);
        	holder.btnAccept.setTag(friend);
        	holder.btnDeny.setTag(friend);
        	// Every bind first restores the default state because a reused row keeps whatever the
        	// previous friend set; the branches below only change what differs.
        	holder.button.setVisibility(View.VISIBLE);
        	holder.btnAccept.setVisibility(View.GONE);
        	holder.btnDeny.setVisibility(View.GONE);
        	holder.button.setEnabled(true);
        	holder.points.setVisibility(View.VISIBLE);
        	holder.levelname.setVisibility(View.VISIBLE);
    		//configure the button
        	if (friend.isConnected()) {
        		//User is a friend
        		holder.button.setVisibility(View.GONE);
        	} else if (friend.isConnectRequestReceived()) {
        		//User sent a request to the current user
        		holder.button.setVisibility(View.GONE);
        		holder.btnAccept.setVisibility(View.VISIBLE);
        		holder.btnDeny.setVisibility(View.VISIBLE);
        	} else if (friend.isConnectRequestSent()) {
        		//User received a request from the current user
        		holder.button.setText(R.string.find_friends_button_request_sent);
        		holder.button.setBackgroundResource(R.drawable.btn_req_sent);
        		holder.button.setEnabled(false);
        	} else if (friend.isUsingApp()) {
        		//User is using the app, but neither a friend nor current user nor did user send a request 
        		holder.points.setVisibility(View.VISIBLE);
        		holder.levelname.setVisibility(View.VISIBLE);
        		holder.button.setText(R.string.find_friends_button_send_request);
        		holder.button.setBackgroundResource(R.drawable.btn_add_friend);
        	} else {
        		//User is not using the app
        		holder.points.setVisibility(View.GONE);
        		holder.levelname.setVisibility(View.GONE);
        		holder.button.setText(R.string.find_friends_button_invite);
        		holder.button.setBackgroundResource(R.drawable.btn_add_friend);
        	}
    	}
    	// The signed-in user's own photo comes from local storage; when no bitmap is stored the
    	// placeholder set above stays.
    	if(LoginManager.getUserId().equalsIgnoreCase(getItem(position).getUserId())){
    		Bitmap bitmap =FileUtil.getUserImageBitmap();  
    		
    		if (bitmap!= null ) {
    			
    			holder.image.setImageBitmap(bitmap);
    		}
    		
    	}else if(friend.getImageURL() != null){
    		imageDownloader.download(friend.getImageURL(), holder.image);
    	}
    	
    	// Hides the button whatever the state branches above chose.
    	if (friend.isMyFriend()) {
    		if (holder.button != null) {
    			holder.button.setVisibility(View.GONE);
    		}
    	}
    	
        return convertView;
    }
    
    /**
     * Returns null for negative positions so getView can compare row 0 with a "previous" row that
     * does not exist.
     */
    private String getHeaderText(int position) {
    	if (position < 0) {
    		return null;
    	}
    	
    	String header = null;
    	
    	Friend friend = getItem(position);
    	switch (listType) {
    	case TYPE_APP_FRIENDS:
    		break;
    	case TYPE_RECEIVED_REQUESTS:
    		header = headerTypeReceivedRequests;
    		break;
    	case TYPE_SOCIAL_FRIENDS:
    		// Friends using the app fall under the counted header and all others under the invite
    		// header, so a list ordered with app users first forms two sections.
    		header = friend.isUsingApp() ? headerTypeSocialFriends1 : headerTypeSocialFriends2;
    		break;
    	}
    	
    	return header;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	// Only rows in the app-friends list are clickable, and even there the signed-in user's own
    	// row is not.
    	if (listType != TYPE_APP_FRIENDS) {
    		return false;
    	}
		return !(LoginManager.getUserId().equalsIgnoreCase(getItem(position).getUserId()));
	}

    @Override
	public Filter getFilter() {
    	return null;
	}

    @Override
    public Friend getItem(int position)
    {
    	return super.getItem(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
    	// Type 1 for the signed-in user's own row and 0 otherwise, matching the two layouts
    	// getView inflates, so the list hands back reused rows of the right layout.
    	return LoginManager.getUserId().equalsIgnoreCase(getItem(position).getUserId()) ? 1 : 0;
    }
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Recomputes the header strings so the app-user count follows changes made to the backing
		// list.
		updateHeaderStrings();
	}

	private void updateHeaderStrings() {
		// Counts friends using the app; this count goes into the first social header, e.g. 3 such
		// friends give that string formatted with 3 and upper-cased for the default locale.
		totalUsingApp = 0;
		for (Friend friend: items) {
			if (friend.isUsingApp()) {
				totalUsingApp++;
			}
		}

		headerTypeReceivedRequests = context.getString(R.string.find_friends_incoming_request);
		headerTypeSocialFriends1 = UtilsLanguage.toUpperCase(context.getString(R.string.find_friends_x_facebook_friends, totalUsingApp), Locale.getDefault());
		headerTypeSocialFriends2 = context.getString(R.string.find_friends_invite_facebook);
	}
	
}
