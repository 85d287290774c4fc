/*
 * Application subclass that starts the app's subsystems once per process and then acts as a static
 * holder for state the rest of the app reads: the context, secure shared preferences, tips,
 * current notifications with their listeners, the connection listener, the in-app redirect handler
 * and the main activity. onCreate stores the context first, because initConfiguration and the
 * Config class it reads both depend on getContext. The class also reacts to login changes,
 * re-syncing and registering for push on login and reopening the login screen on logout, and to
 * encryption callbacks by showing and hiding a connecting dialog.
 */
package com.dalnetix.drivesmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.encryption.EncryptionManager;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.gcm.GCMManager;
import com.dalnetix.drivesmart.gcm.NetworkChangeReceiver;
import com.dalnetix.drivesmart.login.LoginActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.Tip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.DataLogger;
import com.dalnetix.drivesmart.recorder.RecorderManager;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.security.SecurePreferences;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.termsConditions.TermsConditionsManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsDIL;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class Application extends MultiDexApplication implements LoginManager.LoginListener, Constants, EncryptionManager.OnEncryptionListener {

	/**
	 * Set at the start of onCreate; static methods here that dereference it fail if called before
	 * that.
	 */
	private static Context _context;


	/**
	 * Screen width in pixels and density scale, captured once in onCreate and not recomputed when
	 * the configuration changes.
	 */
	public static float displayDensity;
	public static int displayWidth;
	private static NetworkChangeReceiver.OnConnectionChanged connectionListener;
	private static List<Tip> _tips;
	private static Notifications _notifications;
	/**
	 * Created in initConfiguration; adding, removing or notifying listeners before that point
	 * would hit a null list.
	 */
	private static List<NotificationsListener> _notificationListeners;
	private static InAppHandlerBroadcastReceiver inAppHandlerBroadcastReceiver;
	private static Activity mainActivity;

	@Override
	public void OnEncryptionStarted() {

		try {
			// Any exception from showing the dialog is printed and not passed back to the
			// encryption manager.
			WebServicesUtil.showConnectingDialog(_context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void OnEncryptionFinished() {

		WebServicesUtil.hideConnectingDialog();

	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Must run first: the logging check below, WebServices.initialize and the static fields of
		// Config all read this context.
		_context = getApplicationContext();

		if(getContext().getResources().getBoolean(R.bool.enable_dil_logging) ) {
			UtilsDIL.configureLogback(getContext(), true);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayDensity = metrics.density;

		// Runs after the display metrics are cached, so anything started in there can already read
		// displayWidth and displayDensity.
		initConfiguration();

		Debugger.debug("ad4Push", "** Application Class **");
		TagCommanderCTagManager.sharedTCDemoTagManager().initTagcommander(getApplicationContext());

		AdTracker.trackEvent("app_created", "New app instance");
		TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                "App_event::::--Opening_app",
                "App_event::::--Abriendo_app", "open_app");

	}

	private void initConfiguration() {

		/** Create the finish trip process log file **/

		UtilsFile.createFinishTripProcessLogFile();
		/** Confirm Encrypted Files **/
		EncryptionManager.getInstance().checkEncryptedFiles(this);

		UtilsLanguage.initDefaultLanguage();
		// This first use of Config runs its static initializer, which reads resources through
		// getContext, so _context must already be set.
		WebServices.initialize(_context, Config.SERVER_URL);
		TermsConditionsManager.getTermsAndConditionsInstance().loadTermsAndPrivacy();

		RecorderManager.getRecorderManager().updateStartAutomatically();
		FreemiumManager.getInstance().initApplication();

		// Notifications start empty here; setNotifications later replaces the holder and tells
		// each listener.
		_notifications = new Notifications();
		_notificationListeners = new ArrayList<Application.NotificationsListener>();

		AdTracker.initialize(_context);

		// Initialize social networks
		SocialNetworks.initialize(_context);

		// Load tips
		loadTips();

		// Registered before the logged-in check so later login and logout changes reach
		// onLoginChanged; a user already logged in at startup gets the badge sync directly below
		// instead.
		LoginManager.addListener(this);

		Debugger.debug("LoginManager", "** Application Class **");

		if (LoginManager.isUserLogged()) {

			userLoggedSync();

		}

		DataLogger.deleteUnusedFiles();
	}

	@SuppressWarnings("unused")
	private void logFingerprint() {

		try {

			String package_ = getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(package_, PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {

				byte[] bArray = signature.toByteArray();

				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(bArray);

				String sha = Base64.encodeToString(md.digest(), Base64.DEFAULT);

				md = MessageDigest.getInstance("MD5");

				byte[] digest = md.digest(bArray);
				String[] hexDigest = new String[digest.length];

				for (int i = 0; i < digest.length; i++)
					hexDigest[i] = Integer.toHexString(0x0100 + (digest[i] & 0x00FF)).substring(1, 3);

				String md5 = TextUtils.join(":", hexDigest);

				Debugger.info("PACKAGE:", package_);
				Debugger.info("SHA:", sha);
				Debugger.info("MD5:", md5);

			}

		} catch (Exception exc) {

		}

	}

	public static Context getContext() {

		return _context;

	}

	public static SharedPreferences getSharedPreferences() {

		// Default store name; both overloads hand back SecurePreferences instances, not the
		// platform's plain preferences.
		return getSharedPreferences("UserPreferences");

	}

	public static SharedPreferences getSharedPreferences(String name) {

		return SecurePreferences.getSecurePreferences(_context, name);

	}

	public static List<Tip> getTips() {

		return _tips;

	}

	public static void addNotificationsListener(NotificationsListener listener) {

		// Null listeners are skipped, so setNotifications can call every entry without a check;
		// the same listener added twice is notified twice.
		if (listener != null)
			_notificationListeners.add(listener);

	}

	public static void removeNotificationsListener(NotificationsListener listener) {

		_notificationListeners.remove(listener);

	}

	public static Notifications getNotifications() {

		return _notifications;

	}

	public static void setNotifications(Notifications notifications) {

		Notifications notif = notifications;
		// A null argument becomes an empty Notifications, so once this has run getNotifications
		// does not return null.
		if (notif == null)
			notif = new Notifications();

		_notifications = notif;

		// Listeners run in registration order on the calling thread, each receiving the same
		// holder just stored.
		for (NotificationsListener listener : _notificationListeners)
			listener.onNotificationsChanged(notif);

	}

	public static String getDensityName() {

		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();

		int densityDpi = metrics.densityDpi;

		// Maps the exact densityDpi to a resource bucket name, for example 320 gives "xhdpi"; the
		// TV density and any value not listed fall back to "hdpi".
		if (densityDpi == 120)
			return "ldpi";
		else if (densityDpi == 160)
			return "mdpi";
		else if (densityDpi == 240)
			return "hdpi";
		else if (densityDpi == 320)
			return "xhdpi";
		else if (densityDpi == 480)
			return "xxhdpi";
		else if (densityDpi == DisplayMetrics.DENSITY_TV)
			return "hdpi";
		else
			return "hdpi";

	}

	private void userLoggedSync() {

		Debugger.debug("LoginManager", "** Init userLoggedSync **");

		UtilsBadges.checkUpdates();

	}

	public void loadTips() {

		// Tips are built once per process; later calls keep the existing list and return without
		// reloading.
		if (_tips == null) {

			_tips = new ArrayList<Tip>();

			String pack = getPackageName();
			Resources res = getResources();
			String[] tipIds = _context.getResources().getStringArray(R.array.tips);

			for (String id : tipIds) {

				Tip tip = new Tip();
				tip.setId(id);
				// For an id such as "3" this looks up tip_header_3, tip_image_3, tip_thumb_3 and
				// tip_content_3; getIdentifier returns 0 for a name that does not exist, and that
				// 0 is stored as is.
				tip.setTitleResourceId(res.getIdentifier("tip_header_" + id, "string", pack));
				tip.setImageResourceId(res.getIdentifier("tip_image_" + id, "drawable", pack));
				tip.setThumbResourceId(res.getIdentifier("tip_thumb_" + id, "drawable", pack));
				tip.setContentResourceId(res.getIdentifier("tip_content_" + id, "string", pack));

				_tips.add(tip);

			}

		}

	}

	/**
	 * Only one connection listener is held; setting a new one replaces the previous one.
	 */
	public static void setConnectionListener(NetworkChangeReceiver.OnConnectionChanged connectionListener) {

		Application.connectionListener = connectionListener;

	}

	public static NetworkChangeReceiver.OnConnectionChanged getConnectionListener() {

		return connectionListener;

	}

	@Override
	public void onLoginChanged(boolean isLoggedIn) {

		if (isLoggedIn) {

			UtilsLanguage.initDefaultLanguage();

			userLoggedSync();

			// Registers the device for push messages each time a login is reported.
			GCMManager.registerId(_context);

		} else {

			Intent intent = new Intent(this, LoginActivity.class);
			// Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
			// otherwise startActivity throws.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}

	}

	public static InAppHandlerBroadcastReceiver getInAppHandlerBroadcastReceiver() {

		return inAppHandlerBroadcastReceiver;
	}

	public static void setInAppHandlerBroadcastReceiver(
			InAppHandlerBroadcastReceiver inAppHandlerBroadcastReceiver) {

		Debugger.debug("a4s", "SETEAMOS LISTENER DE BROADCAST!");

		// Only one handler is held; a later call replaces it, and passing null clears it.
		Application.inAppHandlerBroadcastReceiver = inAppHandlerBroadcastReceiver;
	}

	public static Activity getMainActivity() {

		return mainActivity;
	}

	public static void setMainActivity(Activity mainActivity) {

		// Only one activity is held; setting a new one replaces it, and passing null clears it.
		Application.mainActivity = mainActivity;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Applies the persisted app language again after each configuration change, so the stored
		// locale is set once more.
		String code = Persistence.getAppLocale();
		UtilsLanguage.setUserLanguage(code);

	}

	public void getPublicKey(){

		InputStream inputStream = null;
		try {

			// Parses an X.509 certificate bundled in assets and logs only its public key; each
			// failure is printed, and the stream is closed in finally either way.
			inputStream = _context.getAssets().open("AXADriveProd.der");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate caCert = (X509Certificate) cf.generateCertificate(inputStream);

			Debugger.debug("public_key",caCert.getPublicKey().toString());

		} catch (FileNotFoundException fnfe){

			fnfe.printStackTrace();

		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException ioe){
			ioe.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}

	}

	/**
	 * Called by setNotifications with the new holder, which is never null.
	 */
	public static interface NotificationsListener {

		public void onNotificationsChanged(Notifications notifications);

	}

	public interface InAppHandlerBroadcastReceiver{

		void redirectToScreen(Object ScreenName);

	}

}
