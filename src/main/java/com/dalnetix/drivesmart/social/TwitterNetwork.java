package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.security.Debugger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Twitter backend. One process-wide instance, rebound to the activity of the latest getInstance
 * call. The token is kept in the preferences "TwitterUtilPrefs" (whose plain file
 * EncryptionManager migrates); it is asked from Twitter's OAuth endpoint, and every share is a
 * status posted to Twitter's API with it. Both requests run on a background task, and a request
 * that fails or that Twitter refuses ends in the callback's error method with "HTTP <code>" in
 * the exception text (403 is a refused, e.g. repeated, status).
 */
public class TwitterNetwork extends SocialNetwork {

	private static final String TAG = "TwitterNetwork";

	private static final String PREFERENCES_NAME = "TwitterUtilPrefs";
	private static final String KEY_TOKEN = "oauth_token";

	private static final String REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	private static final String UPDATE_STATUS_URL = "https://api.twitter.com/1.1/statuses/update.json";
	private static final int TIMEOUT = 20000;

	private static TwitterNetwork instance;

	private Activity activity;
	private Context context;
	private SharedPreferences preferences;

	private TwitterNetwork() {

	}

	/**
	 * SocialNetworks.initialize passes null here, and initialize(Context) must run before any token
	 * method because it sets the preferences.
	 */
	public static TwitterNetwork getInstance(Activity activity) {
		if (instance == null) {
			instance = new TwitterNetwork();
		}
		instance.activity = activity;
		return instance;
	}

	@Override
	public void initialize(Context context) {
		this.context = context;
		this.preferences = Application.getSharedPreferences(PREFERENCES_NAME);
	}

	@Override
	public void onStop() {

	}

	@Override
	public String getDisplayName() {
		return "Twitter";
	}

	@Override
	public void clearAccessToken() {
		preferences.edit().remove(KEY_TOKEN).commit();
	}

	/**
	 * A stored token is answered at once; otherwise one is asked from Twitter in the background.
	 */
	@Override
	public void getAccessToken(final AccessTokenCallback callback) {
		String token = preferences.getString(KEY_TOKEN, null);
		if (token != null) {
			callback.onAccessToken(getSocialNetworkID(), token);
			return;
		}

		new TwitterRequestTask() {
			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception) {
					Debugger.error(TAG, "No Twitter token", (Exception) result);
					callback.onAccessTokenError((Exception) result);
				} else {
					// The answer is form-encoded: oauth_token=...&oauth_token_secret=...
					String token = Uri.parse("?" + result).getQueryParameter(KEY_TOKEN);
					preferences.edit().putString(KEY_TOKEN, token).commit();
					callback.onAccessToken(getSocialNetworkID(), token);
				}
			}
		}.execute(REQUEST_TOKEN_URL, "oauth_callback=oob", null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Twitter starts no activity for a result
	}

	@Override
	public void shareScore(Trip trip, Bitmap image, ShareCallback callback) {
		postStatus(context.getString(R.string.share_score_twitter_message, trip.getScoreGlobal()), callback);
	}

	@Override
	public void shareTip(String tip, ShareCallback callback) {
		postStatus(tip, callback);
	}

	@Override
	public void shareBadge(Badge badge, ShareCallback callback) {
		postStatus(context.getString(R.string.share_badge_twitter_message, badge.getName()), callback);
	}

	@Override
	public void shareRecord(Record record, ShareCallback callback) {
		postStatus(context.getString(R.string.share_record_twitter_message), callback);
	}

	@Override
	public void shareApp(ShareCallback callback) {
		postStatus(context.getString(R.string.share_app_message_social_twitter), callback);
	}

	@Override
	public void inviteFriendToApp(String userID, InviteFriendToAppCallback callback) {
		Toast.makeText(this.activity, "'Invite friend' not implemented for Twitter", Toast.LENGTH_LONG).show();
		callback.onInviteCancelled();
	}

	@Override
	public int getConnectingMessage() {
		return R.string.message_connecting_twitter;
	}

	/**
	 * Posts the text and the app's link as a status, once a token is at hand.
	 */
	private void postStatus(String text, final ShareCallback callback) {
		final String status = text + " " + context.getString(R.string.share_link_google_plus);

		getAccessToken(new AccessTokenCallback() {

			@Override
			public void onAccessToken(SocialNetworks.Network socialNetwork, String token) {
				try {
					new TwitterRequestTask() {
						@Override
						protected void onPostExecute(Object result) {
							if (result instanceof Exception) {
								Debugger.error(TAG, "Status not posted", (Exception) result);
								callback.onShareError((Exception) result);
							} else {
								callback.onShareSent();
							}
						}
					}.execute(UPDATE_STATUS_URL, "status=" + URLEncoder.encode(status, "UTF-8"), token);
				} catch (IOException e) {
					callback.onShareError(e);
				}
			}

			@Override
			public void onAccessTokenError(Exception error) {
				callback.onShareError(error);
			}

			@Override
			public void onAccessTokenCancelled() {
				callback.onShareCancelled();
			}
		});
	}

	/**
	 * POSTs a form to Twitter. Parameters: URL, form body, token (null before sign-in). The result
	 * is the answer's text, or the Exception that ended the request.
	 */
	private static class TwitterRequestTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
				try {
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					if (params[2] != null) {
						connection.setRequestProperty("Authorization", "OAuth oauth_token=\"" + URLEncoder.encode(params[2], "UTF-8") + "\"");
					}

					OutputStream out = connection.getOutputStream();
					out.write(params[1].getBytes("UTF-8"));
					out.close();

					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("Twitter answered HTTP " + code);
					}

					InputStream in = connection.getInputStream();
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int read;
					while ((read = in.read(buffer)) != -1) {
						answer.write(buffer, 0, read);
					}
					in.close();

					return answer.toString("UTF-8");
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				return e;
			}
		}
	}
}
