package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.FriendsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The friend requests the user has received, each to accept or deny, and the way to invite new
 * friends. Opened from the friend-request notification, the requests row of the community and
 * the profile.
 */
public class FindFriendsFragment extends SlideMenuFragment implements WebServiceRequest.WebServicesCallback,
		View.OnClickListener {

	private static final String TAG = "FindFriendsFragment";

	private ListView listView;
	private TextView tv_no_result;
	private FriendsListAdapter listAdapter;
	private List<Friend> requests;

	/**
	 * The friend of the last accept sent. The callback removes it from the list.
	 */
	private Friend tmpFriend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.find_friends_title_bar);
		AdTracker.trackEvent("friends_requests", "list of received friend requests");

		View gv = inflater.inflate(R.layout.fragment_find_friends, null);
		listView = (ListView) gv.findViewById(R.id.listView);
		tv_no_result = (TextView) gv.findViewById(R.id.tv_no_result);
		gv.findViewById(R.id.btnInviteFriends).setOnClickListener(this);

		requests = new ArrayList<Friend>();
		listAdapter = new FriendsListAdapter(getActivity(), requests, this, FriendsListAdapter.TYPE_RECEIVED_REQUESTS);
		listView.setAdapter(listAdapter);

		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
		WebServices.getNewFriendRequests(this);

		return gv;
	}

	@Override
	protected boolean needsLogin() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnInviteFriends) {
			switchFragment(new InviteFriendsFragment());
		} else if (v.getId() == R.id.btnAccept) {
			tmpFriend = (Friend) v.getTag();
			WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
			WebServices.acceptFriendRequest(tmpFriend, this);
		} else if (v.getId() == R.id.btnDeny) {
			// The server has no request to decline, so a denied request only leaves this list.
			requests.remove((Friend) v.getTag());
			updateRequests();
		}
	}

	/**
	 * Shows the list or the no-requests text, and keeps the count of new requests that the
	 * community's requests row reads.
	 */
	private void updateRequests() {
		listAdapter.notifyDataSetChanged();
		tv_no_result.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);

		Notifications notif = Application.getNotifications();
		notif.setNewFriendRequests(requests.size());
		Application.setNotifications(notif);
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
			byte[] body, JSONObject json) {
		WebServicesUtil.hideConnectingDialog();
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			if (requestType == WebServices.RequestType.RequestTypeGetNewFriendRequests) {
				List<Friend> list = UtilsJSON.getFriendsListFromJSON(json, false);
				// Every entry of this list is a request sent to the user.
				for (Friend friend : list) {
					friend.setConnectRequestReceived(true);
				}
				requests.clear();
				requests.addAll(list);
				updateRequests();
			} else if (requestType == WebServices.RequestType.RequestTypeAcceptFriendRequest) {
				requests.remove(tmpFriend);
				updateRequests();
				FriendsFragment.setForceSync();
			}
		} else {
			WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
		}
	}

}
