/*
 * Defines the contract each social network follows: token retrieval, sharing, invites and
 * forwarding of activity results. Each has its own callback interface with success, cancelled and
 * error outcomes.
 */
package com.dalnetix.drivesmart.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;

public abstract class SocialNetwork {

	/**
	 * Built once at class load from `Config`.
	 */
	public static final String APP_DOWNLOAD_URL = Config.SERVER_URL + "downloadApplication?appId=" + Config.APP_ID;



	/**
	 * AccessTokenCallback
	 */
	public interface AccessTokenCallback {
		public void onAccessToken(SocialNetworks.Network socialNetwork, String token);
		public void onAccessTokenCancelled();
		public void onAccessTokenError(Exception error);
	}



	/**
	 * InviteFriendToAppCallback
	 */
	public interface InviteFriendToAppCallback {
		public void onInviteSent();
		public void onInviteCancelled();
		public void onInviteError(Exception error);
	}

	/**
	 * ShareCallback
	 */
	public interface ShareCallback {
		public void onShareSent();
		public void onShareCancelled();
		public void onShareError(Exception error);
	}


	private SocialNetworks.Network socialNetworkID;

	/**
	 * Records the id that `getSocialNetworkID` returns, then runs the subclass setup. Subclasses
	 * such as `GoogleNetwork` pass this id when reporting tokens, so this overload must be used.
	 */
	public void initialize(Context context, SocialNetworks.Network networkID) {
		this.socialNetworkID = networkID;
		this.initialize(context);
	}

	protected SocialNetworks.Network getSocialNetworkID() {
		return this.socialNetworkID;
	}


	public abstract void initialize(Context context);
	
	public abstract void onStop();

	public abstract String getDisplayName();

	public abstract void clearAccessToken();

	public abstract void getAccessToken(AccessTokenCallback callback);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void shareScore(final Trip trip, final Bitmap image, ShareCallback callback);
	
	public abstract void shareTip(String tip, ShareCallback callback);
	
	public abstract void shareBadge(Badge badge, ShareCallback callback);
	
	public abstract void shareRecord(Record record, ShareCallback callback);
	
	public abstract void shareApp(ShareCallback callback);

	public abstract void inviteFriendToApp(String userID, InviteFriendToAppCallback callback);
	
	/**
	 * Returns the string resource id of the text shown while connecting.
	 */
	public abstract int getConnectingMessage();

}
