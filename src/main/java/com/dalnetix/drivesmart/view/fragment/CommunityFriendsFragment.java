/*
 * Searches for people who are not yet friends and lets the user send them friend requests. A
 * search starts from the keyboard search action or a separate button and is sent only once at
 * least three characters are typed. Results fill a single list that the adapter shares, with
 * people using the app placed before those who are not. tmpFriend remembers which friend a pending
 * request is about, so the web service callback can update that entry once the request succeeds.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.FriendsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityFriendsFragment extends SlideMenuFragment implements WebServiceRequest.WebServicesCallback, View.OnClickListener {

    private static final String TAG = "CommunityFriendsFragment";

    private ListView listView;
    private TextView tv_information;
    private FriendsListAdapter listAdapter;
    /**
     * The same list object is handed to the adapter, so it is always changed in place (cleared and
     * refilled) and never replaced.
     */
    private List<Friend> friends;
    private EditText edit_search;
    /**
     * The friend a pending accept or send request is about, read when its response arrives.
     */
    private Friend tmpFriend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Set title
        getActivity().setTitle(R.string.friends_invite_community_title);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_community, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        tv_information = (TextView) rootView.findViewById(R.id.tv_information);
        ImageView img_delete = (ImageView) rootView.findViewById(R.id.img_delete);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Restart the text
                edit_search.setText("");
            }
        });
        edit_search = (EditText) rootView.findViewById(R.id.edit_search);
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return search(v, actionId);

            }
        });
        //Hide search button for edit text
        rootView.findViewById(R.id.btn_search_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(edit_search, EditorInfo.IME_ACTION_SEARCH);
            }
        });
        rootView.findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_search.setText("");
            }
        });
        friends = new ArrayList<>();
        listAdapter = new FriendsListAdapter(getActivity(), friends, this, 0);
        listView.setAdapter(listAdapter);
        return rootView;
    }

    private boolean search(TextView v, int actionId) {
        boolean handled = false;

        //Get text
        String text = v.getText().toString();
        // Only the search action is handled. Any other editor action returns false and is left to
        // the default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //Perform call webservice to search a friend
            if (text != null && text.length() > 2) {
                //Search friends
                searchFriends(text);
                handled = true;
            } else if (text != null && text.length() < 3) {
                tv_information.setText(getActivity().getResources().getString(R.string.friends_invite_community_more_chars));
                listView.setVisibility(View.GONE);
                tv_information.setVisibility(View.VISIBLE);
                handled = true;
            }
        }
        // The keyboard is hidden only when the action was handled.
        if (handled) {
            //hide keyboard
            UtilsView.hideKeyboard(getActivity(), edit_search);
        }
        return handled;
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    private void searchFriends(String text) {

        //Show connecting dialog
        WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_searching);
        // The request URL-encodes the text as UTF-8.
        WebServices.searchFriendsRequest(text, this);
    }

    /* **************** */
    /* Listeners */
    /* **************** */
    @Override
    public void onClick(View v) {
        //Click on connect (send request)
        if (v.getId() == com.facebook.android.R.id.button) {
            // The button's tag carries the friend it belongs to, and a button with no tag does
            // nothing.
            Friend friend = (Friend) v.getTag();
            if (friend != null) {
                //Send the request to this friend
                sendRequest(friend);
            }
        }
    }

    /* **************** */
    /* Webservice -- Add Someone */
    /* **************** */
    private void acceptFriend(Friend friend) {
        tmpFriend = friend;
        WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
        //Call webservice for accept friend
        WebServices.acceptFriendRequest(friend, this);
    }

    /**
     * Stores the friend first, so the send-request response can mark that entry as sent.
     */
    private void sendRequest(Friend friend) {
        tmpFriend = friend;
        WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
        //Call webservice for send friend request
        WebServices.sendFriendRequest(friend, this);

    }

    /* **************** */
    /* Helper -- Friends list */
    /* **************** */
    private void updateFriendsList(List<Friend> friends_searched) {

        // Both sublists are built before friends is cleared below.
        final List<Friend> usingAppList = getUsingAppList(true, friends_searched);
        final List<Friend> notUsingAppList = getUsingAppList(false, friends_searched);

        //Is there friends to view?
        if (friends_searched == null || friends_searched.size() == 0) {
            tv_information.setText(getActivity().getResources().getString(R.string.friends_invite_community_no_results));
            tv_information.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tv_information.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        friends.clear();
        // Puts people using the app first, keeping the original order inside each group. For
        // example, results [A not using, B using, C using] become [B, C, A].
        friends.addAll(usingAppList);
        friends.addAll(notUsingAppList);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Use to get all friends using the app or not
     *
     * @param usingApp --> true: Friends using the app // false: The others
     */
    private List<Friend> getUsingAppList(boolean usingApp, List<Friend> friends_searched) {
        List<Friend> search_list = new ArrayList<Friend>();
        // A null result gives an empty list, so updateFriendsList can handle a failed parse
        // without extra checks.
        if (friends_searched == null) {
            return search_list;
        }
        for (int i = 0; i < friends_searched.size(); i++) {
            Friend friend = friends_searched.get(i);
            if ((friend.isUsingApp() == usingApp)) {
                search_list.add(friend);
            }
        }
        return search_list;
    }

    /* **************** */
    /* Webservice -- Callback */
    /* **************** */
    @Override
    public void onWebServiceResponse(WebServices.RequestType requestType,
            WebServices.ServiceError error, byte[] body, JSONObject json) {
        Debugger.debug("search", "recibimos respuesta en el fragment!");
        if (error == WebServices.ServiceError.ServiceErrorNone) {
            //Friend request
            if (requestType == WebServices.RequestType.RequestTypeAcceptFriendRequest) {
                //Refresh friends list screen
                friends.remove(tmpFriend);
                listAdapter.notifyDataSetChanged();
                // Asks FriendsFragment to sync again, since accepting a request changes the user's
                // friend list.
                FriendsFragment.setForceSync();
            } else if (requestType == WebServices.RequestType.RequestTypeSendFriendRequest) {
                // After the flag is set, the current entries are passed through updateFriendsList
                // again so the list is redrawn with that friend marked as requested.
                tmpFriend.setConnectRequestSent(true);
                List<Friend> list = new ArrayList<>();
                list.addAll(friends);
                //Update friends list
                updateFriendsList(list);
            } else if (requestType == WebServices.RequestType.RequestTypeSearchFriendsByText) {

                List<Friend> list = UtilsJSON.getNotFriendsListFromJSON(json);
                //Update friends list
                updateFriendsList(list);
            }
        } else {
            // On error the current results stay on screen and the default error alert is shown.
            WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
        }
        //Close connecting dialog
        WebServicesUtil.hideConnectingDialog();
    }
}
