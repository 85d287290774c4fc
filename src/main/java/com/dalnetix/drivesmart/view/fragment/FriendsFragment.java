package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.FriendsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * List of the user's friends. The list is loaded once from the server and kept for the same user's
 * later visits until setForceSync asks for a new load, e.g. after a friend request has been
 * accepted.
 */
public class FriendsFragment extends SlideMenuFragment implements WebServiceRequest.WebServicesCallback,
		AdapterView.OnItemClickListener {

	private static final String TAG = "FriendsFragment";

	/**
	 * The friends of the last load, or null when none has been made, and the user they belong to
	 */
	private static List<Friend> friendsCache;
	private static String friendsCacheUserId;

	/**
	 * Set when the friends changed on the server, so the next visit loads them again
	 */
	private static boolean forceSync;

	private ListView listView;
	private TextView tv_no_result;
	private FriendsListAdapter listAdapter;
	private List<Friend> friends;

	/**
	 * The next time the screen is shown, the friends are loaded from the server again.
	 */
	public static void setForceSync() {
		forceSync = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.friends_title_bar);

		View gv = inflater.inflate(R.layout.fragment_friends, null);
		listView = (ListView) gv.findViewById(R.id.listView);
		tv_no_result = (TextView) gv.findViewById(R.id.tv_no_result);
		tv_no_result.setText(R.string.friends_no_result);

		friends = new ArrayList<Friend>();
		listAdapter = new FriendsListAdapter(getActivity(), friends, null, FriendsListAdapter.TYPE_APP_FRIENDS);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		if (friendsCache == null || forceSync || !LoginManager.getUserId().equals(friendsCacheUserId)) {
			WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
			WebServices.getFriendsList(this);
		} else {
			updateFriendsList(friendsCache);
		}

		return gv;
	}

	@Override
	protected boolean needsLogin() {
		return true;
	}

	private void updateFriendsList(List<Friend> list) {
		friends.clear();
		friends.addAll(list);
		listAdapter.notifyDataSetChanged();
		tv_no_result.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the friend's wall, as the community friends tab does.
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
		((MainActivity) getActivity()).getUserProfile(listAdapter.getItem(position).getUserId());
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
			byte[] body, JSONObject json) {
		WebServicesUtil.hideConnectingDialog();
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			List<Friend> list = UtilsJSON.getFriendsListFromJSON(json, false);
			for (Friend friend : list) {
				friend.setConnected(true);
			}
			friendsCache = list;
			friendsCacheUserId = LoginManager.getUserId();
			forceSync = false;
			updateFriendsList(list);
		} else {
			WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
		}
	}

}
