/*
 * Fetches a user's friends for one social network and relays friend invites. `getContacts` shows a
 * connecting dialog and asks the network for a token with this object as callback. The token then
 * goes to the find-friends web service, and the parsed friend list is handed to the caller. Every
 * outcome, whether success, error or cancel, hides the dialog, and errors also show an alert. The
 * host activity must forward `onActivityResult` here, so that account picking and consent screens
 * can finish.
 */
package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.List;

import org.json.JSONObject;

public class SocialContacts implements SocialNetwork.AccessTokenCallback, WebServiceRequest.WebServicesCallback,
		SocialNetwork.InviteFriendToAppCallback {

	// CONFIGURATION
	private static final String TAG = "SocialContacts";
	private Activity activity;
	private SocialNetwork socialNetwork;
	private SocialContactsCallback friendsCallback;
	private SocialContactsInviteCallback inviteCallback;


	// INTERFACE
	public interface SocialContactsCallback {
		public void onSocialContacts(List<Friend>  contacts);
	}

	// INTERFACE
	public interface SocialContactsInviteCallback	 {
		public void onInviteSent();
	}

	
	/* Methods of instance */

	/**
	 * Constructor
	 * 
	 * @param activity Activity context
	 * @param network Social network to read the contacts from
	 */
	public SocialContacts(Activity activity, SocialNetworks.Network network) {
		this.activity = activity;
		// Gets the shared network instance bound to this activity; `sms` yields null.
		this.socialNetwork = SocialNetworks.getSocialNetwork(network, activity); 
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.socialNetwork.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 	Get the user's contacts from the social network
	 * 
	 * @param callback Callback to receive info
	 */
	public void getContacts(SocialContactsCallback callback) {		
		this.friendsCallback = callback;
		WebServicesUtil.showConnectingDialog(this.activity, R.string.message_connecting_connecting);
		// The result arrives in `onAccessToken`, `onAccessTokenError` or `onAccessTokenCancelled`.
		this.socialNetwork.getAccessToken(this);
	}


	public void inviteFriendToApp(String userID, SocialContactsInviteCallback callback) {	
		this.inviteCallback = callback;
		WebServicesUtil.showConnectingDialog(this.activity, R.string.message_connecting_connecting);
		this.socialNetwork.inviteFriendToApp(userID, this);
	}

	@Override
	public void onInviteSent() {
		WebServicesUtil.hideConnectingDialog();
		this.inviteCallback.onInviteSent();
	}

	@Override
	public void onInviteError(Exception error) {		
		WebServicesUtil.hideConnectingDialog();
		// A null error shows the unknown-error text; any other error shows the communication-error
		// text.
		int messageID = (error == null) ? R.string.ws_unknown_error : R.string.ws_communication_error;
		(new AlertDialog.Builder(this.activity))
		.setTitle(R.string.general_error)
		.setMessage(messageID)
		.setPositiveButton(R.string.general_ok, null)
		.show();
	}

	@Override
	public void onInviteCancelled() {
		WebServicesUtil.hideConnectingDialog();		
	}

	@Override
	public void onAccessToken(SocialNetworks.Network socialNetwork, String token) {
		// Sends the enum constant's name, such as "google", as the network identifier; the reply
		// comes to `onWebServiceResponse`.
		WebServices.getFindFriendsList(socialNetwork.toString(), token, this);
	}


	@Override
	public void onAccessTokenError(Exception error) {
		WebServicesUtil.hideConnectingDialog();		
		WebServicesUtil.showAlertWithDefaultErrorMessage(activity, WebServices.ServiceError.ServiceErrorGenericError);
	}

	@Override
	public void onAccessTokenCancelled() {
		WebServicesUtil.hideConnectingDialog();
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
			byte[] httpData, JSONObject jsonObject) {
		// The dialog is hidden before the list is delivered, so the callback can show its own UI.
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			List<Friend> friendsList = UtilsJSON.getFriendsListFromJSON(jsonObject, true);			
				WebServicesUtil.hideConnectingDialog();
				this.friendsCallback.onSocialContacts(friendsList);
		}else {
			WebServicesUtil.hideConnectingDialog();
			WebServicesUtil.showAlertWithDefaultErrorMessage(activity, error);
		}
	}

}
