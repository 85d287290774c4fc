/*
 * Shares a trip score, badge, record or the app itself to Google+ through an HTML share intent,
 * and supplies OAuth tokens for the Google account. Each share method stores the item and its
 * callback and sets `mode`, then `beginSharing` obtains a token. The token comes from preferences,
 * or from `GetTokenAsyncTask` for a saved or picked account. Once a token exists, a
 * `GoogleApiClient` is connected, and `onConnected` dispatches on `mode` to the matching share
 * builder. The account picker, the consent screen, connection resolution and the share screen all
 * report back through `onActivityResult`, which the host activity must forward here. One instance
 * is shared, so `initialize` must run before any token method because it sets `preferences`.
 */
package com.dalnetix.drivesmart.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.ImageCache;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class GoogleNetwork extends SocialNetwork implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "GoogleNetwork";
	
	private SharedPreferences preferences;
	private AccessTokenCallback accessTokenCallback;
	private Activity activity;
	/**
	 * Single shared instance; every `getInstance` call replaces `activity`, so later
	 * `startActivityForResult` calls go to whichever activity was passed most recently, including
	 * null from `SocialNetworks.initialize`.
	 */
	private static GoogleNetwork instance;
	private Context context;
	private GoogleApiClient mPlusClient;
	private ConnectionResult mConnectionResult;
	/**
	 * Fields from here to `shared_record` carry the pending share from a share call to
	 * `onConnected`; they are not reset afterwards, so earlier values stay set until overwritten.
	 */
	private ShareCallback shared_callback;
	private Bitmap shared_image;
	private Trip shared_trip;
	private Badge shared_badge;
	private Record shared_record;

	/**
	 * Picks the branch `onConnected` takes; starts as `MODE_SHARE_APP` (0).
	 */
	private int mode = 0;
	public static final int MODE_SHARE_APP = 0;
	public static final int MODE_SHARE_SCORE = 1;
	public static final int MODE_SHARE_BADGE = 2;
	public static final int MODE_SHARE_RECORD = 3;
	
	/**
	 * Request codes tag each launched screen so `onActivityResult` can tell which flow returned;
	 * they must stay distinct from one another.
	 */
	private static final int PICK_ACCOUNT_REQUEST = 53278;
	private static final int REQUEST_CODE_RESOLVE_ERR = 53280;
	private static final int REQUEST_CODE_SHARED = 53281;

	
	private static final int REQUEST_CODE_TOKEN_AUTH = 53279;

	private GoogleNetwork() {
		
	}
	
	public static GoogleNetwork getInstance(Activity activity) {
		if (GoogleNetwork.instance == null) {
			GoogleNetwork.instance = new GoogleNetwork();
		}
		GoogleNetwork.instance.activity = activity;
		return GoogleNetwork.instance;
	}
	
	/**
	 * `commit` writes synchronously; a null value removes the key, so `getSavedToken` then returns
	 * null.
	 */
	private void saveToken(String token) {
		preferences.edit().putString("oauth_token", token).commit();
	}
	private String getSavedToken() {
		return preferences.getString("oauth_token", null);
	}

	private void saveAccountName(String accountName) {
		preferences.edit().putString("account_name", accountName).commit();
	}
	private String getSavedAccountName() {
		return preferences.getString("account_name", null);
	}

	@Override
	public void initialize(Context context) {
		this.context = context;
		// The preferences file is named by `TAG` and holds both the saved token and the account
		// name.
		this.preferences = Application.getSharedPreferences(TAG);
	}
	
	@Override
	public String getDisplayName() {
		return "Google+";
	}

	@Override
	public void clearAccessToken() {
		// Invalidates the cached token with `GoogleAuthUtil` so the next `getToken` fetches a
		// fresh one, then removes both saved values so `getAccessToken` starts again from account
		// selection.
		GoogleAuthUtil.invalidateToken(this.context, this.getSavedToken());
		this.saveToken(null);
		this.saveAccountName(null);
	}
	
	@Override
	public void getAccessToken(AccessTokenCallback callback) {

		// Three paths: a saved token is reported at once, synchronously and without storing the
		// callback; a saved account fetches a token in the background; otherwise an account is
		// chosen first.
		String token = this.getSavedToken();
		String account = this.getSavedAccountName();
		if (token != null) {
			 callback.onAccessToken(getSocialNetworkID(), token);
		}
		else if (account != null) {
			// Stored because `GetTokenAsyncTask.onPostExecute` and `onActivityResult` report to
			// this field and then clear it.
			this.accessTokenCallback = callback;
			new GetTokenAsyncTask().execute(account);
		}
		else {
			this.accessTokenCallback = callback;
			// Select account
			AccountManager manager = AccountManager.get(context);
			Account [] accounts = manager.getAccountsByType("com.google");
			// With exactly one Google account it is used without asking; with zero or several, for
			// example two, the picker opens and its answer arrives as `PICK_ACCOUNT_REQUEST`.
			if (accounts.length == 1) {
				saveAccountName(accounts[0].name);
				new GetTokenAsyncTask().execute(accounts[0].name);
			}
			else {
				 String[] types = new String[1];
				 types[0] = "com.google";
				// Only accounts of type `com.google` are listed, and `true` makes the chooser
				// appear every time.
				Intent intent = AccountPicker.newChooseAccountIntent(null, null, types,
               true, null, null, null, null);
			    this.activity.startActivityForResult(intent, PICK_ACCOUNT_REQUEST);				
			}
		}
	}


	@Override
	public void shareScore(Trip trip, Bitmap image, ShareCallback callback){
		Debugger.debug(TAG, "Trying to connect to google +!");
		
		// Sends a tracking event with English and Spanish labels before sharing starts.
		TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
				"Action",
				"Trip_screen::Trip_analysis::Share_with_friends--Google+_button",
				"Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Google+",
				"drive_share_google_score");
		
		// The fields must be set before `beginSharing`, because `onConnected` reads them once the
		// client connects.
		this.shared_trip = trip;
		this.shared_image = image;
		this.shared_callback = callback;
		this.mode = MODE_SHARE_SCORE;
		this.beginSharing();	
		
	}
	
	
	@Override
	public void shareBadge(Badge badge, ShareCallback callback) {
		Debugger.debug(TAG, "Trying to connect to google +!");
		
		TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
				"Action",
				"Badges::#Badge_name#::Share_with_friends--Google+_button".replace("#Badge_name#", badge.getName()),
				"Insignias::#Badge_name#::Compartir_con_amigos--Boton_Google+".replace("#Badge_name#", badge.getName()),
				"drive_share_google_badge");
		
		this.shared_badge = badge;
		this.shared_callback = callback;
		this.mode = MODE_SHARE_BADGE;
		this.beginSharing();	
		
	}
	
	@Override
	public void shareRecord(Record record, ShareCallback callback) {
		Debugger.debug(TAG, "Trying to connect to google +!");
		
		this.shared_record = record;
		this.shared_callback = callback;
		this.mode = MODE_SHARE_RECORD;
		this.beginSharing();	
		
	}

	@Override
	public void shareApp(ShareCallback callback) {
		
		Debugger.debug(TAG, "Trying to connect to google +!");
		
		this.shared_callback = callback;
		this.mode = MODE_SHARE_APP;
		this.beginSharing();	
	}
	
	@Override
	public void shareTip(String tip, ShareCallback callback) {
		//empty	
	}
	
	/**
	 * The token only gates the connection and is not passed to the client. Token errors and
	 * cancellations go straight to `shared_callback`.
	 */
	private void beginSharing(){
		
		this.getAccessToken(new AccessTokenCallback() {
			
			@Override
			public void onAccessToken(SocialNetworks.Network social, String token) {
				// Disconnecting the old client first leaves only one client connected with this
				// instance as its listener.
				if (mPlusClient != null) {
					mPlusClient.disconnect();
				}
				// Requests the Plus login scope and routes connection events to this instance's
				// `onConnected` and `onConnectionFailed`.
				mPlusClient = new GoogleApiClient.Builder(context)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(GoogleNetwork.this)
				.addOnConnectionFailedListener(GoogleNetwork.this)
				.build();

				mPlusClient.connect();
			}

			@Override
			public void onAccessTokenError(Exception error) {
				shared_callback.onShareError(error);
			}

			@Override
			public void onAccessTokenCancelled() {
				shared_callback.onShareCancelled();
			}
		});

	}
	
	
	protected void showShareScoreDialog() {
		
		try {
			// The score message takes the trip's global score as its format argument.
			String message = activity.getString(R.string.share_score_facebook_message, this.shared_trip.getScoreGlobal());
			// The bitmap is written to a file named after the trip id, for example id 42 gives
			// "42.png", and its URI becomes the attached stream.
			Uri uri = UtilsFile.getURIFromBitmap(this.shared_image, this.shared_trip.getId() + ".png");
			message = "<p>"+message+"</p><p>"+getLink()+"</p>";
				Debugger.debug("googleNetwork", "message -->" + message);
				Intent shareIntent = ShareCompat.IntentBuilder.from(this.activity)
						  .setHtmlText(message)
						  .setType("image/jpeg")
						  .setStream(uri)
						  .getIntent()
						  .setPackage("com.google.android.apps.plus");
			
		    this.activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARED);
		    
		} catch (Exception ex) {
			this.shared_callback.onShareError(ex);
		}

	}
	
	protected void showShareRecordDialog (){
		try {
			
			String message = activity.getString(R.string.share_record_google_message);

			// `getRecordImage` is used as a drawable resource id and decoded into a bitmap before
			// it is saved under the record's image name.
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), shared_record.getRecordImage());

			Uri uri = UtilsFile.getURIFromBitmap(bitmap, shared_record.getImageName());
			message = "<p>"+message+"</p><p>"+getLink()+"</p>";
				Debugger.debug("googleNetwork", "message -->" + message);
				Intent shareIntent = ShareCompat.IntentBuilder.from(this.activity)
						  .setHtmlText(message)
						  .setType("image/jpeg")
						  .setStream(uri)
						  .getIntent()
						  .setPackage("com.google.android.apps.plus");
			
		    this.activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARED);
			
			
		} catch (Exception ex) {
			this.shared_callback.onShareError(ex);
		}
		
	}
	
	/**
	 * Text-only variant with no attached stream.
	 */
	public void showShareAppDialog(){
		
		try {
			
			String message = activity.getString(R.string.share_app_message_social);
			

			message = "<p>" + message + "</p><p>" + getLink() + "</p>";
			Debugger.debug("googleNetwork", "message -->" + message);
			Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
					.setType("text/plain")
					.setHtmlText(message)
					.setStream(null)
					.getIntent()
					.setPackage("com.google.android.apps.plus");

			this.activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARED);

		} catch (Exception ex) {
			this.shared_callback.onShareError(ex);
		}
		
	
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_ACCOUNT_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				saveAccountName(accountName);
				// The account is saved before the fetch so the `REQUEST_CODE_TOKEN_AUTH` branch
				// can read it again after consent.
				new GetTokenAsyncTask().execute(accountName);
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				this.accessTokenCallback.onAccessTokenCancelled();
				this.accessTokenCallback = null;
			}
			else {
				// Any result other than OK or cancel is reported as an error with a null
				// exception.
				this.accessTokenCallback.onAccessTokenError(null);
				this.accessTokenCallback = null;
			}				
	    
		}
		else if (requestCode == REQUEST_CODE_TOKEN_AUTH) {
			if (resultCode == Activity.RESULT_OK) {
				// The user granted consent on the recovery screen, so the token fetch is retried
				// for the saved account.
				String accountName = getSavedAccountName();
				new GetTokenAsyncTask().execute(accountName);
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				this.accessTokenCallback.onAccessTokenCancelled();
				this.accessTokenCallback = null;
			}
			else {
				this.accessTokenCallback.onAccessTokenError(null);
				this.accessTokenCallback = null;
			}
		}else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			if (resultCode == Activity.RESULT_OK) {
				mConnectionResult = null;
				// The resolution screen succeeded, so the client connects again; on success
				// `onConnected` runs the pending share.
				mPlusClient.connect();
			}
			else {
				
				this.shared_callback.onShareError(new Exception());
				
			}
		} else if (requestCode == REQUEST_CODE_SHARED) {
			
			// The result code is not checked, so any return from the share screen counts as sent.
			// Without a callback, only the connecting dialog is hidden.
			if (this.shared_callback != null) {
				this.shared_callback.onShareSent();
				
			} else {
				WebServicesUtil.hideConnectingDialog();
			}
		}

	}

	@Override
	public void inviteFriendToApp(String userID, InviteFriendToAppCallback callback) {
		// Invites only show a toast and report cancelled, so `SocialContacts.onInviteCancelled`
		// can close its dialog.
		Toast.makeText(this.activity, "'Invite friend' not implemented for Google+", Toast.LENGTH_LONG).show();
		callback.onInviteCancelled();
	}

	/**
	 * `doInBackground` returns a token `String`, an `Intent` for recoverable auth, or the caught
	 * `Exception`. `onPostExecute` then acts on that type on the UI thread, because `getToken`
	 * blocks and must not run on the main thread.
	 */
	private class GetTokenAsyncTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			Object result = null;
			try {
				String accountName = params[0];
				// After the "oauth2:" prefix come space-separated scopes: email and Plus login.
				String scope = "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.login";
				String token = GoogleAuthUtil.getToken(activity, accountName, scope);
				result = token;
		    } catch (UserRecoverableAuthException e) {
		    	// The exception carries a consent screen; it is passed back so the UI thread can
		    	// launch it.
		    	result =  (Object)e.getIntent();
		    } catch (Exception e) {
		    	Log.e(TAG, "GoogleAuthUtil", e);
		    	result = (Object)e;
		    }
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof String) {
				String token = (String)result;
				saveToken(token);
				accessTokenCallback.onAccessToken(getSocialNetworkID(), token);
				// Clearing the callback after reporting makes each request answer once.
				accessTokenCallback = null;
			}
			else if (result instanceof Intent) {
		        Intent intent = (Intent)result;
		        // The callback stays set here, because the `REQUEST_CODE_TOKEN_AUTH` branch of
		        // `onActivityResult` reports to it later.
		        activity.startActivityForResult(intent, REQUEST_CODE_TOKEN_AUTH);		        
			}
			else {
		        // This branch also handles a null result: if `getToken` returned null, the cast
		        // gives null and `onAccessTokenError(null)` is called.
		        Exception e = (Exception)result;
				accessTokenCallback.onAccessTokenError(e);
				accessTokenCallback = null;
			}			
		}
}
	
	@Override
	public void onStop(){
		// Disconnects the client that `beginSharing` built.
		mPlusClient.disconnect();
	}

	@Override
	public int getConnectingMessage() {
		return R.string.message_connecting_googleplus;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		Debugger.debug(TAG, "Connection failed");
		
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this.activity, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				mConnectionResult = null;
				mPlusClient.connect();
			}
		}else{
			this.shared_callback.onShareError(new Exception());
		}
		mConnectionResult = result;
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		Debugger.debug(TAG, "connected");

		switch (this.mode) {
		case MODE_SHARE_APP:
			if (this.shared_callback != null) {
				this.showShareAppDialog();
			} else {
				if (this.shared_callback != null) {
					this.shared_callback.onShareCancelled();
				}
			}
			break;
		case MODE_SHARE_BADGE:
			if (this.shared_badge != null && this.shared_callback != null) {
				new ShareBadgeTask().execute();
			} else {
				if (this.shared_callback != null) {
					this.shared_callback.onShareCancelled();
				}
			}
			break;
		case MODE_SHARE_SCORE:
			if (this.shared_trip != null && this.shared_image != null && this.shared_callback != null) {
				this.showShareScoreDialog();
			} else {
				if (this.shared_callback != null) {
					this.shared_callback.onShareCancelled();
				}
			}
			break;
		case MODE_SHARE_RECORD:
			
			if (this.shared_record != null  && this.shared_callback != null) {
				this.showShareRecordDialog();
			} else {
				if (this.shared_callback != null) {
					this.shared_callback.onShareCancelled();
				}
			}
			break;
		
		default:
			break;

		}
		
		// Runs in every mode, right after the share screen is launched and before its result
		// arrives.
		WebServicesUtil.hideConnectingDialog();
	}


	@Override
	public void onConnectionSuspended(int cause) {
		Debugger.debug(TAG, "disconnected");
		if (this.shared_callback != null){
			this.shared_callback.onShareCancelled();
		}

	}
	
	/**
	 * Builds the badge post on a worker thread, because the image is fetched over the network. The
	 * bitmap is then saved as badge name + ".png" and attached.
	 */
	private class ShareBadgeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				// Gives the worker thread a Looper if it has none, because Android code that
				// creates a Handler needs one on the calling thread.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				
				//Message
				String message;
				String html_message;
				
				// With a null or empty description the post has the name and a fixed message;
				// otherwise the description sits between them. For example, name "A" and
				// description "B" give paragraphs A (bold), B, message, link.
				if (	shared_badge.getDescription() == null
						||
						shared_badge.getDescription().equals("")
						){
					
					message = shared_badge.getName() 
							+ " - " 
							+ activity.getString(R.string.share_badge_facebook_message);
					
					html_message = "<p style=\"font-weight:bold;\">" + shared_badge.getName() + "</b></p>" 
							+ "<p>" + activity.getString(R.string.share_badge_facebook_message) + "</p>";
					
				}else{
					
					message = shared_badge.getName() 
							+ " - " 
							+ shared_badge.getDescription() 
							+ ". " 
							+ activity.getString(R.string.share_badge_facebook_message);
					
					html_message = "<p style=\"font-weight:bold;\">" + shared_badge.getName() + "</p>" 
							+ "<p>" + shared_badge.getDescription() + "</p>"
							+ "<p>" + activity.getString(R.string.share_badge_facebook_message) + "</p>";
					
				}
				
				html_message += "<p>" + getLink() + "</p>";

				//Image
				String image = UtilsBadges.getBadgeSharingImageUrl(shared_badge);
				Uri uri = UtilsFile.getURIFromBitmap(ImageCache.getBitmapFromURL(image), shared_badge.getName()+".png");

				Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
						  .setHtmlText(html_message)
						  .setType("image/jpeg")
						  .setStream(uri)
						  .getIntent()
						  .setPackage("com.google.android.apps.plus");
				
			    activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARED);
				
			}catch (Exception ex){
				// Errors, such as a failed download, reach the callback on the worker thread, not
				// the UI thread.
				shared_callback.onShareError(ex);
			}
			
			return null;
		}
		
	}
			
	/**
	 * Reads the link through the `context` from `initialize`, so it does not depend on which
	 * activity is currently set.
	 */
	public String getLink(){		
		return context.getResources().getString(R.string.share_link_google_plus);
	}
	

}
