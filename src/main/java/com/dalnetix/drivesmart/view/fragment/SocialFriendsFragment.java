package com.dalnetix.drivesmart.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.social.SocialContacts;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.view.FriendsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's contacts on a social network (Facebook or Google), read through SocialContacts. The
 * ones using the app can be sent a friend request, or accepted when they sent one; the others can
 * be invited to the app.
 */
public class SocialFriendsFragment extends SlideMenuFragment implements SocialContacts.SocialContactsCallback,
		SocialContacts.SocialContactsInviteCallback, WebServiceRequest.WebServicesCallback, View.OnClickListener {

	private static final String TAG = "SocialFriendsFragment";

	private SocialNetworks.Network source;
	private SocialContacts socialContacts;

	private ListView listView;
	private TextView tv_no_result;
	private FriendsListAdapter listAdapter;
	private List<Friend> friends;

	/**
	 * The friend of the last request, accept or invite sent. The callbacks act on it.
	 */
	private Friend tmpFriend;

	/**
	 * Must be called before the view is created. The network is saved for onCreateView to recover.
	 */
	public void setSource(SocialNetworks.Network source) {
		this.source = source;
		saveObject(source);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		source = (SocialNetworks.Network) recoverObject(savedInstanceState);
		getActivity().setTitle(source == SocialNetworks.Network.facebook ? R.string.find_friends_facebook : R.string.find_friends_google);
		AdTracker.trackEvent("friends_social", source.toString());

		View gv = inflater.inflate(R.layout.fragment_friends, null);
		listView = (ListView) gv.findViewById(R.id.listView);
		tv_no_result = (TextView) gv.findViewById(R.id.tv_no_result);
		tv_no_result.setText(R.string.friends_invite_facebook_no_results);

		friends = new ArrayList<Friend>();
		listAdapter = new FriendsListAdapter(getActivity(), friends, this, FriendsListAdapter.TYPE_SOCIAL_FRIENDS);
		listView.setAdapter(listAdapter);

		socialContacts = new SocialContacts(getActivity(), source);
		socialContacts.getContacts(this);

		return gv;
	}

	@Override
	protected boolean needsLogin() {
		return true;
	}

	/**
	 * The network's account picker and login screens answer through the activity, which hands
	 * their results to the current fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		socialContacts.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSocialContacts(List<Friend> contacts) {
		friends.clear();
		// App users first, as the headers of the adapter expect.
		for (Friend friend : contacts) {
			if (friend.isUsingApp()) {
				friends.add(friend);
			}
		}
		for (Friend friend : contacts) {
			if (!friend.isUsingApp()) {
				friends.add(friend);
			}
		}
		listAdapter.notifyDataSetChanged();
		tv_no_result.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		tmpFriend = (Friend) v.getTag();
		if (v.getId() == R.id.btnAccept) {
			WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
			WebServices.acceptFriendRequest(tmpFriend, this);
		} else if (v.getId() == R.id.button) {
			if (tmpFriend.isUsingApp()) {
				WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
				WebServices.FriendRequestType type = (source == SocialNetworks.Network.facebook)
						? WebServices.FriendRequestType.getFriendRequesttypeFacebook
						: WebServices.FriendRequestType.friendRequesttypeInternal;
				WebServices.sendFriendRequest(tmpFriend, this, type);
			} else {
				socialContacts.inviteFriendToApp(tmpFriend.getSocialID(), this);
			}
		}
	}

	@Override
	public void onInviteSent() {
		Toast.makeText(getActivity(), R.string.share_alert_message_ok, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
			byte[] body, JSONObject json) {
		WebServicesUtil.hideConnectingDialog();
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			if (requestType == WebServices.RequestType.RequestTypeSendFriendRequest) {
				tmpFriend.setConnectRequestSent(true);
			} else if (requestType == WebServices.RequestType.RequestTypeAcceptFriendRequest) {
				tmpFriend.setConnectRequestReceived(false);
				tmpFriend.setConnected(true);
				FriendsFragment.setForceSync();
			}
			listAdapter.notifyDataSetChanged();
		} else {
			WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
		}
	}

}
