/*
 * Runs the main slide-menu screen. It keeps one static list of side-menu items and sends each tap
 * to a fragment, an app launch or a browser link. It reacts to login, country, freemium,
 * notification, NFC, shake and network events from the managers it registers with in onCreate.
 * restartMenu rebuilds the fixed items through manageItems. Extra entries then come from string
 * resources, from a WebServices.getAxaApps reply or from LinksPreferences, and country entries are
 * shown or hidden by resource names built from the country code. All web service replies sent to
 * this activity are handled in onWebServiceResponse, which branches on RequestType.
 */
package com.dalnetix.drivesmart;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcAdapter.CreateNdefMessageCallback;
import android.nfc.NfcAdapter.OnNdefPushCompleteCallback;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.gcm.NetworkChangeReceiver;
import com.dalnetix.drivesmart.login.LoginActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.login.LoginManager.LoginCallback;
import com.dalnetix.drivesmart.model.AxaLink;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.LinksPreferences;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.RecorderManager;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.MenuItem;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.termsConditions.TermsConditionsManager;
import com.dalnetix.drivesmart.tutorials.tutorial.MigrationActivity;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.MainManager;
import com.dalnetix.drivesmart.util.ShakeDetector;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsNFC;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsPermission;
import com.dalnetix.drivesmart.view.fragment.CommunityFragment;
import com.dalnetix.drivesmart.view.fragment.DeveloperFragment;
import com.dalnetix.drivesmart.view.fragment.FeedbackFragment;
import com.dalnetix.drivesmart.view.fragment.FindFriendsFragment;
import com.dalnetix.drivesmart.view.fragment.FriendsFragment;
import com.dalnetix.drivesmart.view.fragment.HelpFragment;
import com.dalnetix.drivesmart.view.fragment.HomeFragment;
import com.dalnetix.drivesmart.view.fragment.HtmlFragment;
import com.dalnetix.drivesmart.view.fragment.LegalNoticesFragment;
import com.dalnetix.drivesmart.view.fragment.ScoreFragment;
import com.dalnetix.drivesmart.view.fragment.SelectionDialogFragment;
import com.dalnetix.drivesmart.view.fragment.SendFeedbackFragment;
import com.dalnetix.drivesmart.view.fragment.SessionFragment;
import com.dalnetix.drivesmart.view.fragment.SessionsFragment;
import com.dalnetix.drivesmart.view.fragment.SettingsFragment;
import com.dalnetix.drivesmart.view.fragment.TipsFragment;
import com.dalnetix.drivesmart.view.fragment.WallFragment;
import com.dalnetix.drivesmart.webservices.SyncUtil;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServices.RequestType;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.microsoft.azure.engagement.EngagementConfiguration;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends SlideMenuActivity implements Constants,
		LoginManager.LoginListener, LoginManager.LoginLauncher, Application.NotificationsListener,
		UtilsLanguage.CountryChangeListener, WebServiceRequest.WebServicesCallback,
		NetworkChangeReceiver.OnConnectionChanged, UtilsBadges.CheckNewAchievementsCallback,
		Application.InAppHandlerBroadcastReceiver, ShakeDetector.OnShakeListener, LoginManager.LoginCallback,
		FreemiumManager.onFreemiumStatusChanged, TermsConditionsManager.TermsConditionsCallback {

	private static final String MIME_TEXT_PLAIN = "text/plain";

	/**
	 * Static, so it is shared by every instance. restartMenu sets it to null and manageItems
	 * refills it, and getMenuItem scans it by title id.
	 */
	private static List<MenuItem> menuItems;
	private Intent intentBind;
	/**
	 * Set by launchLogin and run at most once from onResume after a login, then cleared.
	 */
	private LoginCallback loginCallback;

	/**
	 * Set by onLoginChanged when a login succeeds while a callback is waiting. The login runs in
	 * LoginActivity, so the callback waits until this activity is resumed again.
	 */
	private boolean executeLoginCallbackOnResume;
	/**
	 * Null on devices with no NFC hardware; the NFC setup in onCreate is skipped then.
	 */
	protected NfcAdapter nfcAdapter;
	protected PendingIntent nfcPendingIntent;
	private PendingIntent batteryPendingIntent;
	/**
	 * The shake detector is registered on these in onResume and unregistered in onPause, so shakes
	 * count only while the screen is in the foreground.
	 */
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * Read when trip points arrive in onWebServiceResponse; it gets their JSON and is then saved
	 * through Persistence.updateTrip.
	 */
	private Trip trip;

	private ShakeDetector mShakeDetector;
	/**
	 * Stops a second feedback popup while one is open. The Cancel button clears it, and
	 * setShakeCalled can clear it from outside.
	 */
	private boolean isShakeCalled = false;

	/**
	 * Stays null unless both MAT resource strings are non-empty. onResume checks the same two
	 * strings before it calls measureSession.
	 */
	public static MobileAppTracker mobileAppTracker=null;

	/**
	 * True between onResume and onStop.
	 */
	public static boolean isApplicationActive=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters below: restartMenu and getAxaAppsLinks must fill menuItems before the
		// multi-country block, because setCountryUrl and setCountryApp look up items by title.
		// menuItems is static, so restartMenu drops what an earlier instance left in it.
		UtilsPermission.needRequestAllPermissions(this);

		// Asynchronous: if the reply carries a migration version other than zero,
		// MigrationActivity is started.
		getPopupVersion();

		// The Azure Engagement agent is set up here, before onResume calls resumeAzureSession on
		// it.
		InitAzureMe();

		Application.setMainActivity(this);
		AdTracker.onActivityCreated(this);
		initializeMAT();

		Application.setInAppHandlerBroadcastReceiver(this);

		// With no window background, only the fragments' own backgrounds are drawn.
		getWindow().setBackgroundDrawable(null);

		onLoggedActions();

		// If terms or privacy still need approval, the manager calls back into
		// onTermsAndConditionsPendingToValidate or onPrivacyPendingToValidate.
		TermsConditionsManager.getTermsAndConditionsInstance().manageUserTermsAndConditions(this);
		mainCheck();

		// The reply comes back as RequestTypeGetAppVersion. A result of 0 opens the update dialog,
		// and the user cannot dismiss it.
		WebServices.getServerAppVersion(this, this);

		// Each freemium status change calls refreshMenu through onFreemiumStatusChanged; onDestroy
		// unregisters the listener.
		FreemiumManager.registerListener(this);
		
		restartMenu();
		// The default branch adds items at once. The network and preference branches add them
		// later through setAppsAndLinks, which starts the menu over from the fixed items.
		getAxaAppsLinks();

		LoginManager.setLoginLauncher(this);
		// These three listeners are removed again in onDestroy.
		LoginManager.addListener(this);
		UtilsLanguage.addCountryChangeListener(this);
		Application.addNotificationsListener(this);

		// A recoverable Play Services problem opens a dialog with request code 4, which
		// onActivityResult handles. An unrecoverable one ends the activity.
		checkGooglePlayServices();


		// Multi-country apps: set the country links, apps and analytics ID, or ask for the country
		if (UtilsLanguage.isMultiCountry()){

			UserProfile user = Persistence.getUserProfile();

			// With no country stored, a dialog the user cannot cancel asks for one. The menu, apps
			// and tracking id are updated later, in onCountryChanged.
			if (user.getCountry()==null || user.getCountry().isEmpty()){
				openCountrySelection();
			} else {
				// Codes are lowercased because they become part of resource names; for example
				// "ES" turns into a lookup of "sidemenu_link_es".
				setCountryUrl(user.getCountry().toLowerCase());
				setCountryApp(user.getCountry().toLowerCase());
				setAnalyticsId(user.getCountry().toLowerCase());
				AdTracker.setS4MAnalytics(this);
			}

		}

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Check for available NFC Adapter
		if (nfcAdapter != null) {
			// FLAG_ACTIVITY_SINGLE_TOP sends NFC intents to this running instance through
			// onNewIntent instead of starting a new copy.
			nfcPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			setNFCCallbacks();
		}

		Application.setConnectionListener(this);
		// The launch intent may carry an NFC message or notification extras; these are handled the
		// same way as intents arriving through onNewIntent.
		checkForNotifications(getIntent());
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeDetector = new ShakeDetector(this);
	}

	/**
	 * Runs only for a logged-in user; onLoginChanged calls it again after a login.
	 */
	private void onLoggedActions() {
		if (LoginManager.isUserLogged()){
			SyncUtil.getSyncInstance().getStartupData();
			SyncUtil.getSyncInstance().syncPendingTrips();
		}
	}

	public void mainCheck(){
		MainManager.getInstance(this).canExecute();
	}

	// region Sidemenu & others checks & openers
	private void getAxaAppsLinks(){
		// Four cases. If the dynamic flag is off, defaults are used. If online, the links are
		// fetched. If offline before any fetch has succeeded (the preference defaults to true),
		// defaults are used. If offline after that, the cached links are used. A successful
		// GetAxaApps reply sets "first_connection" to false.
		if (getResources().getBoolean(R.bool.is_dynamic_app_links_enabled)) {
			if (UtilsConnection.isNetworkAvailable(this)) {
				getAsyncItems();
			} else {
				if (Application.getSharedPreferences().getBoolean("first_connection", true)) {
					getDefaultAppLinks();
				} else {
					getFromPreferences();
				}
			}
		} else {
			getDefaultAppLinks();
		}
	}

	private void getFromPreferences(){
		// Posting to a Handler made on the main thread runs the work after onCreate returns, so
		// the cached links are added to the menu after the fixed items exist.
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Called before the static read; its return value is ignored.
					LinksPreferences.getInstance(MainActivity.this);
					List<AxaLink> links = LinksPreferences.getAxaLinksFromPreferences();
					setAppsAndLinks(links);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Appends default entries after the fixed items. The third constructor argument true marks the
	 * two group headers. The lifeseasons entry is added only when its title string is non-empty,
	 * so no lookup below relies on it.
	 */
	private void getDefaultAppLinks(){
		menuItems.add(new MenuItem(R.string.sidemenu_other_apps,R.drawable.ic_launcher, true));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_claims,R.drawable.icon_axa_claims));
		if (!getResources().getString(R.string.sidemenu_axa_lifeseasons).equals("")) {
			menuItems.add(new MenuItem(R.string.sidemenu_axa_lifeseasons,R.drawable.icon_seasonsoflife));
		}
		menuItems.add(new MenuItem(R.string.sidemenu_axa_app_as,R.drawable.icon_axa_claims));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_mbs,R.drawable.icon_axa_mbs));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_drive_be,R.drawable.ic_launcher));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_drive_es,R.drawable.ic_launcher));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_drive_ch,R.drawable.ic_launcher));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_app_car,R.drawable.icon_de_auto));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_app_house,R.drawable.icon_de_house));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_app_health,R.drawable.icon_de_health));
		menuItems.add(new MenuItem(R.string.sidemenu_links,R.drawable.ic_launcher, true));
		menuItems.add(new MenuItem(R.string.sidemenu_experience,R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_1,R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_2,R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_3,R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_4,R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_5,R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_country,R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_country_id2,R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_country_id3,R.drawable.icon_listdot));
		defaultLinksVisibilities();
	}
	
	/**
	 * Each entry is hidden when the string it would open is empty. A group header is hidden when
	 * every entry under it is empty. For example, if only axa_mbs_app_id is set, the other app
	 * entries are hidden but "other apps" stays. The two extra country links always start hidden;
	 * setCountryUrl shows them for "id".
	 */
	private void defaultLinksVisibilities(){
		getMenuItem(R.string.sidemenu_link_title_country_id2).setHidden(true);
		getMenuItem(R.string.sidemenu_link_title_country_id3).setHidden(true);
		
		if (TextUtils.isEmpty(getString(R.string.axa_claims_app_id))) {
			getMenuItem(R.string.sidemenu_axa_claims).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_mbs_app_id))) {
			getMenuItem(R.string.sidemenu_axa_mbs).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_drive_be_app_id))) {
			getMenuItem(R.string.sidemenu_axa_drive_be).setHidden(true);
		}
		if (TextUtils.isEmpty(getString(R.string.axa_drive_es_app_id))) {
			getMenuItem(R.string.sidemenu_axa_drive_es).setHidden(true);
		}
		if (TextUtils.isEmpty(getString(R.string.axa_drive_ch_app_id))) {
			getMenuItem(R.string.sidemenu_axa_drive_ch).setHidden(true);
		}
		if (TextUtils.isEmpty(getString(R.string.axa_app_car))) {
			getMenuItem(R.string.sidemenu_axa_app_car).setHidden(true);
		}
		if (TextUtils.isEmpty(getString(R.string.axa_app_house))) {
			getMenuItem(R.string.sidemenu_axa_app_house).setHidden(true);
		}
		if (TextUtils.isEmpty(getString(R.string.axa_app_health))) {
			getMenuItem(R.string.sidemenu_axa_app_health).setHidden(true);
		}
		
		// Decided by the current country through a resource named "axa_app_<code>"; a missing
		// resource counts as empty.
		if (isEmptyCountrySidemenuApp()) {
			getMenuItem(R.string.sidemenu_axa_app_as).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_claims_app_id)) &&
			TextUtils.isEmpty(getString(R.string.axa_mbs_app_id)) &&
			TextUtils.isEmpty(getString(R.string.axa_drive_be_app_id)) &&
			TextUtils.isEmpty(getString(R.string.axa_drive_ch_app_id)) &&
			TextUtils.isEmpty(getString(R.string.axa_drive_es_app_id)) &&
			TextUtils.isEmpty(getString(R.string.axa_app_car)) &&
			TextUtils.isEmpty(getString(R.string.axa_app_house)) &&
			TextUtils.isEmpty(getString(R.string.axa_app_health)) && 
			isEmptyCountrySidemenuApp())  {
			getMenuItem(R.string.sidemenu_other_apps).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_experience_link))) {
			getMenuItem(R.string.sidemenu_experience).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_1))) {
			getMenuItem(R.string.sidemenu_link_title_1).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_2))) {
			getMenuItem(R.string.sidemenu_link_title_2).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_3))) {
			getMenuItem(R.string.sidemenu_link_title_3).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_4))) {
			getMenuItem(R.string.sidemenu_link_title_4).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_5))) {
			getMenuItem(R.string.sidemenu_link_title_5).setHidden(true);
		}
		
		// A missing "sidemenu_link_<code>" resource counts as empty, so the country entry is
		// hidden.
		if (isEmptyCountrySidemenuUrl()) {
			getMenuItem(R.string.sidemenu_link_title_country).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_experience_link)) &&
			TextUtils.isEmpty(getString(R.string.sidemenu_link_1)) &&
			TextUtils.isEmpty(getString(R.string.sidemenu_link_2)) &&
			TextUtils.isEmpty(getString(R.string.sidemenu_link_3)) &&
			TextUtils.isEmpty(getString(R.string.sidemenu_link_4)) &&
			TextUtils.isEmpty(getString(R.string.sidemenu_link_5)) &&
			isEmptyCountrySidemenuUrl())  {
			getMenuItem(R.string.sidemenu_links).setHidden(true);
		}
	}

	/**
	 * The fixed items are built only when menuItems is null, which restartMenu makes sure of. The
	 * logout and developer visibility checks run on every call. The feedback, impressum and
	 * freemium entries depend on resource flags and on FreemiumManager.
	 */
	private void manageItems(){
		boolean userLogged = LoginManager.isUserLogged();

		if (menuItems == null) {
			menuItems = new ArrayList<MenuItem>();

			menuItems.add(new MenuItem(R.string.sidemenu_home,R.drawable.icon_home));
			menuItems.add(new MenuItem(R.string.sidemenu_profile,R.drawable.icon_profile));
			menuItems.add(new MenuItem(R.string.sidemenu_community,R.drawable.icon_friends));
			menuItems.add(new MenuItem(R.string.sidemenu_tips,R.drawable.icon_drivingtips));
			menuItems.add(new MenuItem(R.string.sidemenu_help,R.drawable.icon_help));

			if (getResources().getBoolean(R.bool.is_provide_feedback_active)){
				menuItems.add(new MenuItem(R.string.sidemenu_feedback,R.drawable.icon_feedback));
			}

			menuItems.add(new MenuItem(R.string.sidemenu_settings,R.drawable.icon_settings));
			menuItems.add(new MenuItem(R.string.settings_legal, R.drawable.icon_legal));

			if (getResources().getBoolean(R.bool.is_freemium_app)) {
				menuItems.add(new MenuItem(R.string.settings_impressum, R.drawable.icon_legal));
			}
			
			if (FreemiumManager.getInstance().appAllowsMenuFreemium()){
				menuItems.add(new MenuItem(R.string.sidemenu_freemium_maf, R.drawable.fuhrerschein));
			}

			menuItems.add(new MenuItem(R.string.sidemenu_logout,R.drawable.icon_logout));
			menuItems.add(new MenuItem(R.string.sidemenu_developer,R.drawable.icon_settings));

		}

		// Hidden for anonymous users; onLoginChanged shows or hides it again when the login state
		// changes.
		if(!userLogged){
			getMenuItem(R.string.sidemenu_logout).setHidden(true);
		}
		
		// The developer entry is visible only in builds where Config.DEVELOPER_VERSION is set.
		if (!Config.DEVELOPER_VERSION) {
			getMenuItem(R.string.sidemenu_developer).setHidden(true);
		}
	}

	private void getAsyncItems() {
		// The reply arrives in onWebServiceResponse as RequestTypeGetAxaApps and takes the place
		// of every non-fixed item.
		WebServices.getAxaApps(this);
	}

	//endregion

	// region Country selection

	private void openCountrySelection(){

		// Row positions index UtilsLanguage.getCountriesCodes(), so this id list and that code
		// array must stay in the same order.
		List<Integer> countries = UtilsLanguage.getCountriesIds();

		final SelectionDialogFragment dialog = new SelectionDialogFragment();
		dialog.setItemPositions(countries);
		dialog.setCancelable(false);
		// -1 leaves no row preselected; together with setCancelable(false), the user has to choose
		// a country.
		dialog.setSelected(-1);

		dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {

			@Override
			public void onSelectionDialogResult(int position, boolean isChecked) {
				dialog.dismiss();
				// For example, tapping position 2 picks the third code in the array.
				String counCode = UtilsLanguage.getCountriesCodes()[position];
				setCountry(counCode);

			}

			@Override
			public void onDismissDialog() {
			}

		});

		FragmentManager fm = getSupportFragmentManager();
		dialog.show(fm, "fragment_countrydialog");
	}

	private void setCountry(String counCode){
		// This only stores the choice. The menu and analytics changes happen in onCountryChanged,
		// which runs when UtilsLanguage tells its listeners.
		UtilsLanguage.setCountry(counCode);
	}

	// endregion

	public void setAnalyticsId(String counCode){
		// Set init AnalyticsId using country properties
		String trackingId = this.getString(this.getResources().getIdentifier(
				"googleanalytics_key_" + counCode.toLowerCase(),
				"string", 
				this.getPackageName())
		);

		// Set GA Tracking ID
		AdTracker.setTrackingId(this,trackingId);
		// Set activity state to restart
		Config.mustRestart=true;
	}

	// region Sidemenu & Countries
	public void setCountryUrl(String country) {
		// Looks up the string resource "sidemenu_link_<country>". If a menu item is not in
		// menuItems, getMenuItem returns null. The resulting NullPointerException is caught and
		// printed, and every later step, refreshMenu included, is skipped.
		try {
			String urlCountry = this.getString(this.getResources().getIdentifier(
					"sidemenu_link_" + country.toLowerCase(),
					"string", this.getPackageName()));

			if (urlCountry.isEmpty()){
				getMenuItem(R.string.sidemenu_link_title_country).setHidden(true);
			} else {
				getMenuItem(R.string.sidemenu_link_title_country).setHidden(false);
				getMenuItem(R.string.sidemenu_links).setHidden(false);
			}
			
			// For example, "ID" and "id" both show the two extra links and their header; any other
			// country hides the two again.
			if (country.equalsIgnoreCase("id")) {
				getMenuItem(R.string.sidemenu_link_title_country_id2).setHidden(false);
				getMenuItem(R.string.sidemenu_link_title_country_id3).setHidden(false);
				getMenuItem(R.string.sidemenu_links).setHidden(false);
			} else {
				getMenuItem(R.string.sidemenu_link_title_country_id2).setHidden(true);
				getMenuItem(R.string.sidemenu_link_title_country_id3).setHidden(true);
			}
			
			refreshMenu();
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * The country app entry and the "other apps" header are shown or hidden together, based on the
	 * resource "axa_app_<country>".
	 */
	public void setCountryApp(String country) {
		try {
			String urlCountry = this.getString(this.getResources().getIdentifier(
					"axa_app_" + country.toLowerCase(),
					"string", this.getPackageName()));

			if (urlCountry.isEmpty()){
				getMenuItem(R.string.sidemenu_axa_app_as).setHidden(true);
				getMenuItem(R.string.sidemenu_other_apps).setHidden(true);
			} else {
				getMenuItem(R.string.sidemenu_axa_app_as).setHidden(false);
				getMenuItem(R.string.sidemenu_other_apps).setHidden(false);
			}
			
			
			refreshMenu();
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// True if the current country has no sidemenu link
	public boolean isEmptyCountrySidemenuUrl(){
		// Unlike setCountryUrl, this uses the stored current country, not a parameter.
		String counCode = UtilsLanguage.getCurrentCountryCode();
		
		int urlId=this.getResources().getIdentifier(
				"sidemenu_link_" + counCode.toLowerCase(), 
				"string",
				this.getPackageName());
		
		// getIdentifier returns 0 when no resource has that name. For example, a code with no
		// "sidemenu_link_<code>" string is treated as empty and nothing is looked up.
		if (urlId==0){
			return true;
		} else {
			String urlCountry = this.getString(urlId);
			return TextUtils.isEmpty(urlCountry);
		}
	}

	// True if the current country has no sidemenu app
	public boolean isEmptyCountrySidemenuApp(){
		String counCode = UtilsLanguage.getCurrentCountryCode();
		
		int urlId=this.getResources().getIdentifier(
				"axa_app_" + counCode.toLowerCase(), 
				"string",
				this.getPackageName());
		
		// Same rule as the link check: no "axa_app_<code>" resource means empty.
		if (urlId==0){
			return true;
		} else {
			String urlCountry = this.getString(urlId);
			return TextUtils.isEmpty(urlCountry);
		}
	}

	// endregion

	@Override
	protected void onStart() {
		AdTracker.onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The side menu is closed and the active flag is cleared before the recorder settings are
		// updated. onResume sets the flag before making the same update call.
		AdTracker.onActivityStop(this);
		closeMenu();
		MainActivity.isApplicationActive=false;
		RecorderManager.getRecorderManager().updateStartAutomatically();
		// Passes the stop on to the fragment on screen, since that fragment is not told about it
		// otherwise.
		getFragment().onStop();
		

		super.onStop();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Debugger.debug("profileImage", "onActivityResult - MAINACTIVITY");

		// Code 4 is the request code of the Play Services error dialog in checkGooglePlayServices.
		// If the services are still unavailable afterwards, the activity ends. Every other result
		// goes to the current fragment.
		if(requestCode == 4) {
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
				Toast.makeText(this, R.string.googleplay_install_cancelled, Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			getFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Debugger.debug("nfcTests", "New Intent...");
		// setIntent lets later getIntent calls see this intent and not the one that launched the
		// activity.
		setIntent(intent);
		checkForNotifications(intent);
	}

	/**
	 * Nothing is done for anonymous users. An NFC intent carries a user id as the first string of
	 * its first NDEF message. Other intents with extras are treated as taps on a notification.
	 */
	private void checkForNotifications(Intent intent) {
		Debugger.debug("nfcTests", "- checkForNotifications -");

		if(intent != null) {
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && LoginManager.isUserLogged()) {
				Debugger.debug("nfcTests", "- ACTION_NDEF_DISCOVERED -");

				Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				NdefMessage msg = (NdefMessage) rawMsgs[0];
				List<String> data = UtilsNFC.readFromNdefMessage(msg);
				Debugger.debug("nfcTests", "DATA --> " + data);

				switchToProfileById(data.get(0));

				// The action is cleared so that handling the same intent again does not reopen the
				// profile.
				intent.setAction(null);
			} else {
				if(intent.getExtras() != null && intent.getExtras().size() > 0 && LoginManager.isUserLogged()){
					Bundle extras = intent.getExtras();
					switchToFragmentFromNotification(extras);
					intent.getExtras().clear();
				}
			}
		}
	}

	/**
	 * The connecting dialog closes in onWebServiceResponse. That reply matches none of the named
	 * request types, so its JSON is read as a FriendProfile and a WallFragment is opened.
	 */
	private void switchToProfileById(String id) {
		try {
			Debugger.debug("nfcTests", "BEGIN switchToProfileById");
			WebServicesUtil.showConnectingDialog(this, R.string.message_connecting_connecting);

			if (LoginManager.isUserLogged()) {
				Debugger.debug("nfcTests", "USER LOGGED! -> LAUNCH GET PROFILE DE LA ID: " + id);
				WebServices.getFriendProfile(id, this);
			} else {
				WebServicesUtil.hideConnectingDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Debugger.debug("nfcTests", "ERROR --> " + e);
		}
	}

	/**
	 * Same request as switchToProfileById, but no connecting dialog is shown.
	 */
	public void getUserProfile(String id) {
		if (LoginManager.isUserLogged()) {
			WebServices.getFriendProfile(id, this);
		}
	}

	private void switchToFragmentFromNotification(Bundle extras){
		// getInt returns 0 if the key is missing, and 0 goes to the default case.
		int notificationId = extras.getInt("notificationId");

		Debugger.debug("stop_automatic", "notificationId --> " + notificationId);

		// Case 1 opens a user's profile, 2 asks for user experience (the reply is ignored), 7
		// opens friend search and 8 opens a trip's score. After any case, that notification id is
		// removed.
		switch(notificationId){
		case 1:

			int userId = extras.getInt("userId");
			switchToProfileById("" + userId);

			break;
		case 2:
			Debugger.debug("stop_automatic", "OPEN APPLICATION FROM SERVICE NOTIFICATION");
			WebServices.getUserExperience(this);

			break;
		case 7:
			if(LoginManager.isUserLogged())
				switchFragment(new FindFriendsFragment());
			else
				UtilsNotification.showAlertError(this, R.string.error_not_logged, R.string.general_ok);
			break;
		case 8:
			redirectoToScoresScreen(extras);
			break;
		default:break;
		}

		UtilsNotification.removeNotification(this, notificationId);
	}

	private void redirectoToScoresScreen(Bundle extras) {
		// Does nothing if a ScoreFragment is already showing. A missing "tripId" reads as 0.
		if(!(currentFragment instanceof ScoreFragment)) {
			long tripId = extras.getLong("tripId");
			Trip final_trip = Persistence.getTripById(tripId);
			ScoreFragment f = new ScoreFragment();
			f.setTrip(final_trip);
			switchFragment(f);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		resumeAzureSession();
		MainActivity.isApplicationActive=true;
		// SENSOR_DELAY_UI is the rate the shake detector works at; onPause takes the listener off
		// again.
		mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
		RecorderManager.getRecorderManager().updateStartAutomatically();

		// The flag is cleared before the callback runs, so it runs once even if onResume is called
		// again.
		if (executeLoginCallbackOnResume) {
			executeLoginCallbackOnResume = false;
			if (loginCallback != null) {
				loginCallback.onLogged();
				loginCallback = null;
			}
		}

		// This is the same condition initializeMAT uses before creating mobileAppTracker, so the
		// tracker is not null here.
		if(!getResources().getString(R.string.mat_advertiser_id).isEmpty() && !getResources().getString(R.string.mat_conversion_key).isEmpty()){
			mobileAppTracker.measureSession();
		}

		// While a recording is running, each resume switches to the session screen.
		if (DilDrivingService.isRecording){
			switchFragment(new SessionFragment());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		endAzureSession();
		mSensorManager.unregisterListener(mShakeDetector);
	}

	/**
	 * SUCCESS means nothing to do. A recoverable error opens a dialog the user cannot dismiss. Any
	 * other error shows a toast and ends the activity.
	 */
	private void checkGooglePlayServices() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if(status != ConnectionResult.SUCCESS) {
			if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 4);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				Toast.makeText(this, R.string.googleplay_device_not_supported, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected boolean isInstanceOfInitialFragment(Fragment f) {
		// HomeFragment is the screen the slide-menu base class treats as the starting one.
		return f instanceof HomeFragment;
	}

	@Override
	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	@Override
	protected MenuItem getMenuItem(int titleId) {
		// Linear search that returns the first item with a matching title id, or null when none
		// matches.
		for (MenuItem item:menuItems) {
			if (item.getTitleResourceId()==titleId) {
				return item;
			}
		}
		
		return null;
	}

	@Override
	protected void onMenuItemClicked(MenuItem item) {
		// Checked in this order: logout, then any item that carries an AxaLink, then the
		// resource-backed entries. Everything else becomes a fragment through switchToMenuItem.
		int id=item.getTitleResourceId();

		if (id==R.string.sidemenu_logout) {
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
					"Account::Log-out::Log-out_pop-up",	"Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion", "sidemenu_logout");

			new AlertDialog.Builder(this)
					.setTitle(R.string.logout_alert_message)
					.setNegativeButton(R.string.general_no_uppercase,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Log-out::Log-out_pop-up--NO_button", "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion--Boton_NO", "sidemenu_logout_no");
								}
							}
							)
					.setPositiveButton(R.string.general_yes_uppercase,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Log-out::Log-out_pop-up--YES_button", "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion--Boton_SI", "sidemenu_logout_yes");
									// After logout the screen goes back to home; onLoginChanged
									// then hides the logout entry.
									LoginManager.logOut();
									switchToHome();
								}
							}
							).show();
		} else if(item.getAxaLink() != null) {
			// For an app-type link, the bundle id is the package to launch. For other links it is
			// a URL, and getIosId2 is used when it is empty. A null bundle id opens nothing.
			if (item.getAxaLink().getType() == AxaLink.AxaLinkTypes.LinkTypeApp){
				launchApp(item.getAxaLink().getBundleId());
			} else {
				try {
					if (item.getAxaLink().getBundleId()!=null) {
						
						String link = item.getAxaLink().getBundleId();

						if (link != null) {
							if (link.equals("")) {
								link = item.getAxaLink().getIosId2();
							}
						}
						
						Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
						
						startActivity(browse);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.string.sidemenu_axa_claims) {
			launchApp(getString(R.string.axa_claims_app_id));
		} else if (id == R.string.sidemenu_axa_mbs) {
			launchApp(getString(R.string.axa_mbs_app_id));
		} else if (id == R.string.sidemenu_axa_drive_be) {
			launchApp(getString(R.string.axa_drive_be_app_id));
		} else if (id == R.string.sidemenu_axa_drive_es) {
			launchApp(getString(R.string.axa_drive_es_app_id));
		} else if (id == R.string.sidemenu_axa_drive_ch) {
			launchApp(getString(R.string.axa_drive_ch_app_id));
		} else if (id == R.string.sidemenu_axa_app_car) {
			launchApp(getString(R.string.axa_app_car));
		} else if (id == R.string.sidemenu_axa_app_house) {
			launchApp(getString(R.string.axa_app_house));
		} else if (id == R.string.sidemenu_axa_app_health) {
			launchApp(getString(R.string.axa_app_health));
		} else if (id == R.string.sidemenu_axa_app_as) {
			// The package comes from the resource "axa_app_<current country>", the same one
			// isEmptyCountrySidemenuApp checks.
			launchApp(getString(this.getResources().getIdentifier("axa_app_" + UtilsLanguage.getCurrentCountryCode().toLowerCase(), "string", this.getPackageName())));
		} else if (id == R.string.sidemenu_experience) {
			String link = getString(R.string.sidemenu_experience_link);
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_link_title_1) {
			String link = getString(R.string.sidemenu_link_1);
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_link_title_2) {
			String link = getString(R.string.sidemenu_link_2);
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_link_title_3) {
			String link = getString(R.string.sidemenu_link_3);
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_link_title_4) {
			String link = getString(R.string.sidemenu_link_4);
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_link_title_5) {
			String link = getString(R.string.sidemenu_link_5);
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_link_title_country) {
			// The URL comes from "sidemenu_link_<current country>", which
			// isEmptyCountrySidemenuUrl checks before the entry is shown.
			String link = this.getString(this.getResources().getIdentifier(
					"sidemenu_link_" + UtilsLanguage.getCurrentCountryCode().toLowerCase(),
					"string", this.getPackageName()));
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_link_title_country_id2) {
			String link = getString(R.string.sidemenu_link_id2);
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_link_title_country_id3) {
			String link = getString(R.string.sidemenu_link_id3);
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( link ) );
			startActivity(browse);
		} else if (id == R.string.sidemenu_axa_lifeseasons) {
			launchApp(getString(R.string.axa_axa_lifeseasons));
		} else {
			switchToMenuItem(item);
		}

		// Fixed items are tracked by their position, so the fourth item sends "side_menu_3". Link
		// items are tracked by link name and bundle id. Adding or reordering fixed items changes
		// the tracked names.
		if (item.getAxaLink()==null){
			AdTracker.trackEvent("side_menu_"+menuItems.indexOf(item), getString(id));
    	} else {
    		AdTracker.trackEvent("side_menu_"+item.getAxaLink().getName(), item.getAxaLink().getBundleId());
    	}
		
	}

	@Override
	public SlideMenuFragment getFragmentForItem(MenuItem item) {
		int id=item.getTitleResourceId();
		SlideMenuFragment fragment;

		if (id==R.string.sidemenu_home) {
			fragment = new HomeFragment();
		} else if (id==R.string.sidemenu_my_sessions) {
			fragment = new SessionsFragment();
		} else if (id==R.string.sidemenu_profile) {
			fragment = new WallFragment();
		} else if (id==R.string.sidemenu_friends) {
			fragment = new FriendsFragment();
		} else if (id==R.string.sidemenu_tips) {
			fragment = new TipsFragment();
		} else if (id==R.string.sidemenu_help) {
			fragment = new HelpFragment();
		} else if (id==R.string.sidemenu_settings) {
			fragment = new SettingsFragment();
		} else if (id==R.string.sidemenu_developer) {
			fragment = new DeveloperFragment();
		} else if (id==R.string.sidemenu_feedback) {
			fragment = new FeedbackFragment();
		} else if (id==R.string.sidemenu_community) {
			fragment = new CommunityFragment();
		} else if (id==R.string.settings_legal) {
			fragment = new LegalNoticesFragment();
		} else if (id==R.string.settings_impressum) {
			HtmlFragment fragment1 = new HtmlFragment();
			fragment = fragment1;
			String impressumPath = UtilsFile.getAssetUrl("impressum", "Impressum");
			// The HtmlFragment gets both a remote URL and the path of a bundled "Impressum" asset.
			fragment1.setUrlParams("https://documents.example/SocialDocuments/DE/Impressum.html", impressumPath, R.string.settings_impressum);
		} else if (id==R.string.sidemenu_freemium_maf) {
			// Which fragment appears depends on the freemium status at the moment the item is
			// tapped.
			fragment = FreemiumManager.getInstance().getFragmentForCurrentStatus();
		}
		else {
			fragment = new HomeFragment();
		}

		return fragment;

	}

	@Override
	public void launchLogin(LoginCallback callback) {
		// Kept so onLoginChanged can arrange for it to run on the next onResume.
		this.loginCallback = callback;
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onLoginChanged(boolean logged) {
		Debugger.debug("MainActivity", "****** OnLoginChanged ******");
		MenuItem logout = getMenuItem(R.string.sidemenu_logout);
		// The null check covers a menu state where the logout item is missing.
		if (logout != null) {
			logout.setHidden(!logged);
		}

		// On login: the waiting callback is flagged for onResume, terms are checked again and
		// startup sync runs. On logout, LoginManager.checkLogin is called.
		if (logged) {
			if (loginCallback != null) {
				executeLoginCallbackOnResume=true;
			}

			TermsConditionsManager.getTermsAndConditionsInstance().manageUserTermsAndConditions(this);

			onLoggedActions();

		} else {
			LoginManager.checkLogin(this);
		}

		refreshMenu();
	}

	// region Notifications
	@Override
	public void onNotificationsChanged(Notifications notif) {
		// The badge on the community entry shows the number of new friend requests.
		setNotificationsForMenuItem(R.string.sidemenu_community, notif.getNewFriendRequests());
	}

	//endregion

	// region Launch Apps
	// Opens the installed app, otherwise its Play Store page
	protected void launchApp(String packageName) {
		try {
			String http = "http://";
			String s=packageName.replaceAll(http, "");
			if (s!=null && !s.equals("")) {
				TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Exit", "Other Acme apps::::--#App_Name# link".replace("#App_Name#", s), "Otras apps Acme::::--#App_Name# link".replace("#App_Name#", s), "title_tech");

				// An installed package is opened through its launch intent; otherwise its Play
				// Store page is opened. Any exception along the way is printed and ignored.
				boolean installed = checkAppInstalled(s);
				if (installed) {
					PackageManager manager = this.getPackageManager();
					Intent i = manager.getLaunchIntentForPackage(s);
					startActivity(i);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id="
									+ s)));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// CHECK ANY APP INSTALLED
	private boolean checkAppInstalled(String packageName) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that is the only way false is returned.
			packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;

	}

	// endregion

	public void initializeMAT(){

		// MAT is set up only when both the advertiser id and the conversion key resources are
		// non-empty.
		if(!getResources().getString(R.string.mat_advertiser_id).isEmpty() && !getResources().getString(R.string.mat_conversion_key).isEmpty()) {
			MobileAppTracker.init(Application.getContext(), getResources().getString(R.string.mat_advertiser_id).toString(), getResources().getString(R.string.mat_conversion_key).toString());
			mobileAppTracker = MobileAppTracker.getInstance();
			mobileAppTracker.setReferralSources(this);

			// getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on
			// a separate thread. If it fails, the exception is ignored and no advertising id is
			// set.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AdvertisingIdClient.Info adInfo = null;

					try {
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
						mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
					} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {

					}
				}
			}).start();
		}
	}

	// region Public Methods
	@Override
	public void onCountryChanged(String counCode) {
		// REDO WEBSERVICEREQUEST X COUNTRY-FILTER
		// REDO ANALYTICS-ID
		setCountryUrl(counCode.toLowerCase());		
		setCountryApp(counCode.toLowerCase());		
		setAnalyticsId(counCode.toLowerCase());
		// The reply to this request rebuilds the menu through setAppsAndLinks.
		getAsyncItems();
		
		AdTracker.setS4MAnalytics(this);
	}

	@Override
	public void onWebServiceResponse(RequestType type, ServiceError error, byte[] data, JSONObject json) {

		WebServicesUtil.hideConnectingDialog();
		if(error == ServiceError.ServiceErrorNone) {
			if (type == RequestType.RequestTypeGetTripPoints || type == RequestType.RequestTypeGetStoredTripPoints) {
				TripPoints tripPoints = UtilsJSON.getTripPointsFromJSON(json);
				if (tripPoints != null) {
					trip.setExperiencePointsJSON(json.toString());
					Debugger.debug("tripid", "TRIP ID onWebServiceResponse --> " + trip.getId());
					Persistence.updateTrip(trip);
					UtilsBadges.checkNewBadges(tripPoints, trip, this);
				}
			}  else if(type == RequestType.RequestTypeGetAppVersion){
				// A result of 0 means this version may no longer be used.
				if(UtilsJSON.getResult(json)==0) {
					alertUpdateApplication();
				}
			}
			else if(json != null){
				if(type == RequestType.RequestTypeGetAxaApps) {
					// commit writes at once, so the next offline start reads the cached links
					// through getFromPreferences.
					Application.getSharedPreferences().edit().putBoolean("first_connection", false).commit();
					List<AxaLink> links = UtilsJSON.getAxaLinksByJson(json);
					setAppsAndLinks(links);

					// Store the links in preferences
					LinksPreferences.getInstance(this).insertItemInPreferences(links);
				} else if(type == RequestType.RequestTypeGetUserExperience) {
				} else {

					// Only a friend-profile reply reaches this branch, from switchToProfileById or
					// getUserProfile.
					FriendProfile friend = UtilsJSON.getFriendProfileFromJSON(json);
					WallFragment f = new WallFragment();
					f.setFriendProfile(friend);
					switchFragment(f);
				}
			} else {
				try {
					// A reply without JSON shows the profile error, except for link and user
					// experience requests.
					if(type != RequestType.RequestTypeGetAxaApps && type != RequestType.RequestTypeGetUserExperience) {
						new AlertDialog.Builder(this)
								.setTitle("Profile")
								.setMessage(R.string.error_friends_invite_profile)
								.setPositiveButton(R.string.general_ok, null)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The dialog cannot be cancelled. Its only button opens this app's store page and then ends
	 * the process, so the app cannot be used until it is updated.
	 */
	public void alertUpdateApplication(){
		new AlertDialog.Builder(this)
				.setTitle(R.string.version_not_allowed_title)
				.setMessage(R.string.version_not_allowed_message)
				.setCancelable(false)
				.setPositiveButton(R.string.version_not_allowed_button,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {

								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("http://play.google.com/store/apps/details?id="
												+ getPackageName())));

								// Kill the process
								int id = android.os.Process.myPid();
								android.os.Process.killProcess(id);

							}
						}
				).show();
	}

	// END Public Methods

	private void setAppsAndLinks(List<AxaLink> links){
		// Starts the menu over from the fixed items, so entries added earlier by defaults or an
		// older fetch are dropped. An empty list leaves only the fixed items.
		restartMenu();

		// Add the dynamic links
		if (links.size() > 0) {
            showAxaLinkItems(links);
		}
		refreshMenu();
	}

	private void restartMenu(){
		menuItems=null;
		manageItems();
	}

    /**
     * Agrupa y traza los objetos axalink en el menu correspondiente
     * @param links
     */
    private void showAxaLinkItems(List<AxaLink> links) {
        // The apps group comes first, then the links group, each under its own header, and order
        // inside a group is kept. For example, [link A, app B, link C] becomes: apps header, B,
        // links header, A, C.
        List<AxaLink> apps = new ArrayList<>();
        List<AxaLink> external_links = new ArrayList<>();
        for (int i = 0; i < links.size(); i++) {
            AxaLink link = links.get(i);
            if (link.getType() == AxaLink.AxaLinkTypes.LinkTypeApp) {
                apps.add(link);
            } else {
                external_links.add(link);
            }
        }

        if (apps.size() > 0) {
            menuItems.add(new MenuItem(R.string.sidemenu_other_apps,R.drawable.ic_launcher, true));
            addLinkItems(apps);
        }

        if (external_links.size() > 0) {
            menuItems.add(new MenuItem(R.string.sidemenu_links,R.drawable.ic_launcher, true));
            addLinkItems(external_links);
        }
    }

    /**
     * Traza un objeto axalink en el menu
     * @param links
     */
    private void addLinkItems(List<AxaLink> links) {
        for (int j = 0; j < links.size(); j++) {
            menuItems.add(new MenuItem(links.get(j)));
        }
    }

	@TargetApi(14)
	public void setNFCCallbacks() {
		// The Android Beam callbacks exist only from API 14, hence the version check. onCreate
		// calls this only when an NFC adapter exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			CreateNdefMessageCallback createNdefMessageCallback = new CreateNdefMessageCallback() {
				@Override
				public NdefMessage createNdefMessage(NfcEvent nfcEvent) {
					// The pushed text is the current user's id. On the receiving device,
					// checkForNotifications reads it and opens that profile.
					String text = Persistence.getUserProfile().getUserId();

					Debugger.debug("nfcTests", "SENDING DATA --> " + text);

					return UtilsNFC.createNDefMessageFromText(MainActivity.this, text);
				}
			};

			OnNdefPushCompleteCallback ndefPushComplete = new OnNdefPushCompleteCallback() {
				@Override
				public void onNdefPushComplete(NfcEvent nfcEvent) {
					Debugger.debug("nfcTests", "** onNdefPushComplete **");
				}
			};

			Debugger.debug("nfcTests", "** registering NFC callbacks! **");
			nfcAdapter.setNdefPushMessageCallback(createNdefMessageCallback, this);
			nfcAdapter.setOnNdefPushCompleteCallback(ndefPushComplete, this);
		}
	}


	@Override
	public void onDestroy(){
		super.onDestroy();
		// Removes the listeners added in onCreate, so the singleton managers do not keep calling a
		// destroyed activity.
		FreemiumManager.unregisterListener(this);
		LoginManager.removeListener(this);
		UtilsLanguage.removeListener(this);
		Application.removeNotificationsListener(this);

	    // Set by setAnalyticsId. The flag is reset before the process is killed so the next start
	    // picks up the new tracking id. A destroy for a configuration change keeps the process.
	    if (Config.mustRestart && isFinishing()){
	    	Config.mustRestart=false;
	    	 int id=android.os.Process.myPid();
	    	 android.os.Process.killProcess(id);
	    }
	}

	@Override
	public void onConnectionChanged(boolean hasConnection) {
		Debugger.debug("getAxaApps","Connection Changed!! -->"+hasConnection);

		// Each time the connection comes back, the links are fetched again and the menu is rebuilt
		// from the reply.
		if (hasConnection){
			WebServices.getAxaApps(this);
		}
	}

	@Override
	public void onNewBadges(ArrayList<Badge> badges) {
	}

	@Override
	public void onNewRecord(ArrayList<Record> record) {
	}

	@Override
	public void redirectToScreen(Object item) {

		Debugger.debug("a4s", "redirectToScreen --> " + item);

		if(item != null) {
			if(item instanceof SlideMenuFragment) {
				switchFragment((SlideMenuFragment) item);
			} else if(item instanceof MenuItem) {
				switchToMenuItem((MenuItem)item);
			}
		}
	}

	@Override
	public void onShake() {
		// Ignored while a feedback popup is open or a drive is being recorded.
		if(!isShakeCalled && !DilDrivingService.isRecording) {
			Debugger.debug("shake", "SHAKE SHAKE SHAKE!");
			isShakeCalled = true;
			showShakePopUp();
		} else {
			Debugger.debug("shake", "ESTAMOS EN FEEDBACK O CONDUCIENDO!!");
		}
	}

	/**
	 * Cancel clears isShakeCalled. OK leaves it set, so shakes stay ignored until
	 * setShakeCalled(false) is called.
	 */
	private void showShakePopUp(){
		new AlertDialog.Builder(this)
				.setTitle(R.string.sidemenu_feedback)
				.setMessage(R.string.feedback_shake_provide_feedback)
				.setNegativeButton(R.string.general_cancel_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isShakeCalled = false;
					}
				})
				.setPositiveButton(R.string.general_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								switchFragment(new SendFeedbackFragment());
							}
						}).show();
	}

	public void setShakeCalled(boolean isShakeCalled) {
		this.isShakeCalled = isShakeCalled;
	}

	@Override
	public void onLogged() {
		// LoginCallback result for a login started from this activity: go back to the home screen.
		switchToHome();
	}

	@Override
	public void onFreemiumStatusChanged(int status) {
		Debugger.debug("FreemiumManager", "FreemiumManager ---> onFreemiumStatusChanged");
		refreshMenu();		//Reconstrucion del freemium en el menu lateral si fuera necesario
	}

	@Override
	public void onTermsAndConditionsPendingToValidate() {
		// Called by TermsConditionsManager when the user has not yet accepted the current terms.
		TermsConditionsManager.getTermsAndConditionsInstance().acceptNewtermsAndConditions(this);
	}

	@Override
	public void onPrivacyPendingToValidate() {
		TermsConditionsManager.getTermsAndConditionsInstance().acceptNewPrivacy(this);
	}

	//region Get PopUp version

	public void getPopupVersion(){
		// A reply with a migration version other than zero opens MigrationActivity. It is started
		// from the application context, which needs FLAG_ACTIVITY_NEW_TASK. Errors are only
		// logged.
		WebServicesCallback callback = new WebServicesCallback() {
			@Override
			public void onWebServiceResponse(RequestType type, ServiceError error, byte[] data, JSONObject json) {
				if(error == ServiceError.ServiceErrorNone){
					int migrationVersion = UtilsJSON.getMigrationVersionFromJSON(json);

					if(migrationVersion!=0){
						Intent intent = new Intent(Application.getContext(), MigrationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("MigrationVersion",migrationVersion);
						Application.getContext().startActivity(intent);
					}
				}
				else {
					Debugger.warning("MainActivity", String.format("Error getting migration version, error: %s", error));
				}
			}
		};

		WebServices.getPopupVersion(callback);
	}

	//endregion

	//region Azure Me

	private void InitAzureMe() {
		// Setup is skipped inside the agent's own process. The connection string comes from
		// resources, and the device id is logged when it arrives.
		if(!EngagementAgentUtils.isInDedicatedEngagementProcess(this)) {

			Log.w("MainActivity", "[InitAzureMe] ...");
			String connectionString = this.getString(R.string.azureme_connection_string);
			EngagementConfiguration engagementConfiguration = new EngagementConfiguration();
			engagementConfiguration.setConnectionString(connectionString);
			EngagementAgent.getInstance(this).init(engagementConfiguration);

			// Log the current device ID
			EngagementAgent.getInstance(this).getDeviceId(new EngagementAgent.Callback<String>() {
				public void onResult(String deviceId) {
					Log.v("InitAzureMe", "Got my device id:" + deviceId);
				}
			});
		}
	}

	/**
	 * Paired with endAzureSession; onResume opens an activity session and onPause closes it.
	 */
	protected void resumeAzureSession() {
		EngagementAgent.getInstance(this).startActivity(this, EngagementAgentUtils.buildEngagementActivityName(getClass()), null);
	}

	protected void endAzureSession() {
		EngagementAgent.getInstance(this).endActivity();
	}

	//endregion
}
