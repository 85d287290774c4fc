/*
 * Shows the community screen with two tabs on one list: a paged news feed and the friends list,
 * chosen by a radio group. The selected tab is kept in the static CURRENT_TAB, which the
 * load-more, refresh, click and long-click handlers all read to decide what to do. The news feed
 * and friends list are both requested when the view is created, and each response goes into the
 * shared CommunityAdapter. Paging is tracked by current_index_page and canGetMoreEvents: load-more
 * and pull-to-refresh move the page, and the callback rolls it back on failure. Long-pressing a
 * friend offers an unfriend dialog, and a successful unfriend reloads the friends list.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.GlobalTextWatcher;
import com.dalnetix.drivesmart.util.LoadMoreListView;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.CommunityAdapter;
import com.dalnetix.drivesmart.view.communityEvents.CommunityViewHolder;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 *
 * This fragment manages the community and the friends screen
 *
 */
public class CommunityFragment extends SlideMenuFragment implements RadioGroup.OnCheckedChangeListener, WebServiceRequest.WebServicesCallback, LoadMoreListView.OnLoadMoreListener, View.OnClickListener, OnRefreshListener, View.OnLongClickListener {

    public static final int TAB_NEWSFEED = 0;
    public static final int TAB_FRIENDS = 1;

    /**
     * View id sent with every news feed request.
     */
    public static final int COMMUNITY_ID_VIEW = 1;

    // Community current tab
    public static int CURRENT_TAB = TAB_NEWSFEED;

    private CommunityAdapter communityAdapter;
    private LoadMoreListView list;

    private static final String TAG = "CommunityFragment";

    private RadioGroup radioGroup;
    private RadioButton radioBtnCommunity;
    /**
     * Page index of the news feed. 0 is the first page. A new view and pull-to-refresh reset it to
     * 0, and each load-more adds one.
     */
    public int current_index_page = 0;
    /**
     * Set from the size of the last news feed page and reset to true on pull-to-refresh. While it
     * is false, load-more finishes at once without sending a request.
     */
    private boolean canGetMoreEvents = true;
    /**
     * Kept from onCreateView so buildProgressWallView can inflate the loading header later.
     */
    private LayoutInflater inflater;
    /**
     * Loading header added to the list while the first requests are pending. It is removed when
     * any response arrives and when the tab changes.
     */
    private View progressWallView;
    //PullToRefresh
    private ViewGroup content_list;
    private PullToRefreshLayout mPullToRefreshLayout;
    // Search
    private EditText edit_search;
    private GlobalTextWatcher globalTextWatcher;
    private LinearLayout ll_search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        this.inflater = inflater;
        // Set title
        getActivity().setTitle(R.string.general_community);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_community_feed, null);

        // Initialize radio group
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);

        radioBtnCommunity = (RadioButton) rootView.findViewById(R.id.radioBtnCommunity);
        // Checked before onViewCreated attaches the change listener, so this does not call
        // onCheckedChanged. That matters because restartEdittext in that handler uses
        // communityAdapter, which does not exist yet at this point.
        radioBtnCommunity.setChecked(true);
        ll_search = (LinearLayout) rootView.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.GONE);
        edit_search = (EditText) rootView.findViewById(R.id.edit_search);
        rootView.findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               restartEdittext();
            }
        });

        // Initialize list view (wall)
        content_list = (LinearLayout) rootView.findViewById(R.id.content_list);
        list = (LoadMoreListView) rootView.findViewById(R.id.list);

        // Create the PullToRefreshLayout
        mPullToRefreshLayout = new PullToRefreshLayout(content_list.getContext());

        // We can now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto(content_list)
                .theseChildrenArePullable(R.id.list)
                .listener(this)
                .setup(mPullToRefreshLayout);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Interface Radio Group - listen for changes
        radioGroup.setOnCheckedChangeListener(this);

        // Has to run before the header is added below, and it relies on the inflater stored in
        // onCreateView.
        buildProgressWallView();

        // Get News feed, from the first page as the adapter below starts empty
        current_index_page = 0;
        // The feed and the friends list are requested together. Their responses are told apart by
        // request type in onWebServiceResponse.
        WebServices.getNewsFeed(COMMUNITY_ID_VIEW, current_index_page, this);

        // Get friends
        WebServices.getFriendsList(this);

        // Create a new Adapter
        communityAdapter = new CommunityAdapter(getActivity(), this, this, 0);

        // Assign adapter to ListView
        list.setAdapter(communityAdapter);
        list.setOnLoadMoreListener(this);

        list.addHeaderView(progressWallView);

        globalTextWatcher = new GlobalTextWatcher(communityAdapter);

        edit_search.addTextChangedListener(globalTextWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Enable right button
        enableRightButton(R.string.friends_add_friends, 1);

    }

    /**
     * This method changes the interface when the user press a different
     * section.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //If the user press in any section,restart the edittext
        restartEdittext();

        // Clears the loading header when the user switches tab, even if the first responses have
        // not arrived yet.
        list.removeHeaderView(progressWallView);
        switch (checkedId) {
            case R.id.radioBtnCommunity:

                if (ll_search != null) {
                    ll_search.setVisibility(View.GONE);

                }
                //SET THE CURRENT TAB
                CURRENT_TAB = TAB_NEWSFEED;
                // Both tabs share one adapter, and switching tabs only changes CURRENT_TAB.
                // Refreshing the adapter lets it render the data that matches the new tab.
                communityAdapter.notifyDataSetChanged();

                break;
            case R.id.radioBtnFriends:

                if (ll_search != null) {
                    ll_search.setVisibility(View.VISIBLE);
                }

                //SET THE CURRENT TAB
                CURRENT_TAB = TAB_FRIENDS;
                communityAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * This method is invoked whenever user initiates action by pressing
     * top right button (add friends). It invokes superclass listener and
     * opens the invite friends screen
     */
    @Override
    protected void onRightButtonClicked() {
        super.onRightButtonClicked();
        // Clears the search before leaving, so the friends filter is not still applied when the
        // user returns.
        restartEdittext();
        switchFragment(new InviteFriendsFragment());

    }

    /* ****************
     *
     * Service handling
     *
     **************** */
    @Override
    public void onWebServiceResponse(WebServices.RequestType requestType,
            WebServices.ServiceError error, byte[] body, JSONObject json) {
        // Done for every response, success or failure: close the dialog, drop the loading header
        // and end any pull-to-refresh animation.
        WebServicesUtil.hideConnectingDialog();
        list.removeHeaderView(progressWallView);
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }
        if (error == WebServices.ServiceError.ServiceErrorNone) {
            if (requestType == WebServices.RequestType.RequestTypeGetFriendsList) {
                final List<Friend> friends = UtilsJSON.getFriendsListFromJSON(json, false);
                // Every entry returned by the friends list request is marked as connected before
                // it reaches the adapter.
                for (Friend friend : friends) {
                    friend.setConnected(true);
                }
                //Ordenamos por puntos (mayor a menor)
                Collections.sort(friends, new Comparator<Friend>() {
                    @Override
                    public int compare(Friend o1, Friend o2) {
                        // Compares o2 against o1, so the list is sorted from most to fewest
                        // points. For example, points 120, 40 and 300 come out as 300, 120, 40.
                        Long points1 = Long.valueOf(o2.getUserPoints().getPoints());
                        Long points2 = Long.valueOf(o1.getUserPoints().getPoints());
                        return points1.compareTo(points2);
                    }
                });

                communityAdapter.updateFriends(friends);
                //Update Notifications singleton
                Notifications notif = Application.getNotifications();
                // Keeps the shared Notifications object's friend count equal to the list just
                // received.
                notif.setTotalFriends(friends.size());
                Application.setNotifications(notif);

            } else if (requestType == WebServices.RequestType.RequestTypeGetNewsFeed) {
                list.onLoadMoreComplete();
                List<Event> events = UtilsJSON.getEventsListFromJSON(json, "-1");
                // Fewer than 5 events is read as the last page. For example, a page of 4 events
                // sets the flag to false, and load-more stops asking until pull-to-refresh resets
                // it.
                canGetMoreEvents = (events.size() >= 5);
                Debugger.debug("community", "canGetMoreEvents --> " + canGetMoreEvents);
                // The second argument is true for any page after the first, and false when page 0
                // has been reloaded.
                communityAdapter.updateEvents(events, current_index_page != 0);
            } else if (requestType == WebServices.RequestType.RequestTypeUnfriend) {
                //Friend deleted --> reload friends list
                WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
                // An unfriend response carries no list, so the friends list is fetched again to
                // show the removal.
                WebServices.getFriendsList(this);
            }
        } else {
            if (requestType == WebServices.RequestType.RequestTypeGetNewsFeed) {
                list.onLoadMoreComplete();
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again. For example, if page 2 fails the index goes back to 1 and the next
                // attempt requests 2. A failure on page 0 leaves it at 0.
                if (current_index_page > 0) {
                    current_index_page--;
                }
            }
            WebServicesUtil
                    .showAlertWithDefaultErrorMessage(getActivity(), error);
        }
    }

    @Override
    public void onLoadMore() {
        Debugger.debug("community", "** LOAD MORE METHOD **");
        switch (CURRENT_TAB) {
            case TAB_NEWSFEED:
                if (canGetMoreEvents == true) {
                    Debugger.debug("community", "-- LoadMore --");
                    // The page is advanced before the request is sent. If the request fails, the
                    // callback decrements it again.
                    current_index_page++;
                    WebServices.getNewsFeed(COMMUNITY_ID_VIEW, current_index_page, this);
                } else {
                    Debugger.debug("community", "-- LoadMore FINISH! --");
                    list.onLoadMoreComplete();
                }
                break;

            case TAB_FRIENDS:
                // The friends list arrives in a single request, so there is nothing more to load.
                // This only ends the list's loading state.
                list.onLoadMoreComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (CURRENT_TAB == TAB_FRIENDS) {
                // Rows carry their CommunityViewHolder as the view tag.
                CommunityViewHolder holder = (CommunityViewHolder) v.getTag();
                final Friend friend = holder.getFriend();
                //Search more friends
                if (holder != null && holder.getRow_content() != null && friend == null) {
                    restartEdittext();
                    switchFragment(new FindFriendsFragment());
                } else if (friend != null && friend.getUserId() != null) {//Friend details
                    //Opem other user profile screen
                    restartEdittext();
                    WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
                    ((MainActivity) getActivity()).getUserProfile(friend.getUserId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshStarted(View view) {

        Debugger.debug("community", "-- onRefreshStarted --");
        // A refresh starts paging over, so the end-of-feed flag is cleared for both tabs.
        canGetMoreEvents = true;
        restartEdittext();
        switch (CURRENT_TAB) {
            case TAB_NEWSFEED:
                //Show connecting dialog
                WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);

                // Going back to page 0 makes the callback tell the adapter to start over rather
                // than add to what it has.
                current_index_page = 0;
                WebServices.getNewsFeed(COMMUNITY_ID_VIEW, current_index_page, this);

                break;

            case TAB_FRIENDS:
                //Show connecting dialog
                WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);

                WebServices.getFriendsList(this);
                break;
            default:
                break;
        }
    }

    private void buildProgressWallView() {
        progressWallView = inflater.inflate(R.layout.progress_wall_events_layout, null);
    }

    public interface OnNameSpannableSelected {

        void onNameSpannableSelected(String name);

        void onOtherPeopleSpannableSelected();
    }

    /**
     * Used whenever the user leaves the current list view of the data (tab change, refresh,
     * navigation), so a search typed on the friends tab does not stay in effect.
     */
    private void restartEdittext() {
        //Restart the edittext
        edit_search.setText("");
        //Restart the adapter
        communityAdapter.setFiltering(false);
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            if (CURRENT_TAB == TAB_FRIENDS) {
                // Long-press works only on the friends tab, and only on a row whose holder carries
                // a friend.
                CommunityViewHolder holder = (CommunityViewHolder) v.getTag();
                //Delete the friend
                if (holder != null && holder.getFriend() != null) {
                    final Friend friend = holder.getFriend();
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.popup_delete_friend, null);
                    //Set the text message for delete user
                    TextView txt_description = (TextView) layout.findViewById(R.id.txtComments);
                    // The confirmation message includes the friend's full name, taken from a
                    // formatted string resource.
                    txt_description.setText(getActivity().getResources().getString(R.string.community_friendship_delete_message, friend.getFullName()));
                    Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
                    Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(layout);
                    final AlertDialog alertDialog = builder.create();

                    // OK sends the unfriend request with this fragment as callback. Its response
                    // then triggers a fresh friends list request in onWebServiceResponse.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Show connecting dialog
                            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);

                            //Call webservice api for unfriend
                            WebServices.unfriend(friend, CommunityFragment.this);
                            alertDialog.dismiss();
                        }
                    });

                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns true, marking every long press as handled, including those outside the
        // friends tab.
        return true;
    }

    @Override
    public void onStop() {
        // Re-checking the community button, while the change listener is attached, calls
        // onCheckedChanged when the friends tab was selected. That resets CURRENT_TAB to the news
        // feed and hides the search bar.
        radioBtnCommunity.setChecked(true);
        super.onStop();
    }
}
