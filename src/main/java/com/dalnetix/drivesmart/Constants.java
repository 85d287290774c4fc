/*
 * Holds the app-wide constants as static finals in one interface: request codes, preference file
 * names, API environment tokens, background and notification values, driving event types, warning
 * levels and stop reasons.
 */
package com.dalnetix.drivesmart;

public interface Constants {

	// DEBUG
	public static final String TAG = "MainActivity";
	
	// REQUEST CODE
	public static final int REQUEST_CODE_LOGIN = 1;
	public static final int REQUEST_CODE_SELECT_PICTURE = 2;
	public static final int REQUEST_CODE_SEND_EMAIL = 3;

	public static final int REQUEST_CODE_PLAY_SERVICES = 4;
	
	// PREFERENCES NAMES
	public static final String USER_PREFERENCES = "UserPreferences";
	/**
	 * EncryptionManager's preference migration names these same files with string literals, so
	 * renaming a value here does not rename it there.
	 */
	public static final String USER_LOGIN_PREFERENCES = "UserLogin";
	public static final String DRIVING_PREFERENCES = "DrivingServicePreferences";
	public static final String WEBSERVICES_PREFERENCES = "WebServicesPrefs";
	public static final String TWITTER_PREFERENCES = "TwitterUtilPrefs";

	// SETTING API'S DATA
	public static final String ANDROID_ENVIRONMENT = "Android";
	
	/**
	 * PROD and PRE hold the same text, as do INT and DEV below, so changing one of a pair alone
	 * makes them differ.
	 */
	public static final String ANDROID_TOKEN_PROD = "YOUR_ANDROID_TOKEN_PROD_PRE";
	public static final String ANDROID_TOKEN_PRE = "YOUR_ANDROID_TOKEN_PROD_PRE";
	
	public static final String ANDROID_TOKEN_INT = "YOUR_ANDROID_TOKEN_DEV_INT";
	public static final String ANDROID_TOKEN_DEV = "YOUR_ANDROID_TOKEN_DEV_INT";
	
	// IMPRESSUM VALUES
	public static final String IMPRESSUM_LINK = "https://docs.example/SocialDocuments/DE/Impressum.html";
	public static final String IMPRESSUM_FOLDER = "impressum";
	public static final String IMPRESSUM_FILENAME = "Impressum";

	// BACKGROUND
	public static final int NOTIFICATION_ACTION_DISABLE_START_AUTOMATIC = 98765;
	public static final int MIN_SPEED_BACKGROUND = 6;

	/**
	 * Read as a pair: a wait of 3 minutes before driving is stopped, then a 10-second countdown.
	 */
	public static final int WAIT_DEFAULT_MINUTES_STOP_DRIVING = 3;
	public static final int WAIT_SECONDS_STOP_DRIVING_COUNTDOWN = 10;

	// NOTIFICATIONS
	public static final int NOTIFICATION_FRIEND_ACCEPTED = 1;
	public static final int NOTIFICATION_SERVICE = 2;
	public static final int NOTIFICATION_START_DRIVING = 3;
	public static final int NOTIFICATION_WANT_DISABLE_START = 4;
	public static final int NOTIFICATION_USER_LIKE_EVENT = 5;
	public static final int NOTIFICATION_USER_SHARE_EVENT = 6;
	public static final int NOTIFICATION_SHARE_FRIENDS = 7;
	public static final int NOTIFICATION_NEW_TRIP_SCORE = 8;
	public static final int NOTIFICATION_STOP_DRIVING = 9;
	public static final int NOTIFICATION_TRIP_TOO_SHORT = 10;
	public static final int NOTIFICATION_MOCK_LOCATION = 11;
	
	public static final int NUM_OF_EVENTS_PAGE = 5;
	/**
	 * Event types run 0 to 4, with 0 meaning no event.
	 */
	public static final int EVENT_TYPE_NONE = 0;
	public static final int EVENT_TYPE_ACCELERATION = 1;
	public static final int EVENT_TYPE_TURNING_LEFT = 2;
	public static final int EVENT_TYPE_TURNING_RIGHT = 3;
	public static final int EVENT_TYPE_BRAKING = 4;
	
	/**
	 * Battery level below which automatic driving is disabled,<br>
	 * unless the device is charging.
	 */
	public static final int BATTERY_MINIMUM_DISABLE_AUTO_DRIVING = 20;

	/**
	 * Read as positions in the two seven-entry arrays below, indexes 1, 4 and 6 pick thresholds
	 * 0.3, 0.6 and 0.8 and scores 5, 15 and 30.
	 */
	public static final int WARNING_LEVEL_LOW_INDEX = 1;
	public static final int WARNING_LEVEL_MEDIUM_INDEX = 4;
	public static final int WARNING_LEVEL_HIGH_INDEX = 6;

    /**
     * Both arrays are parallel, ascending and seven entries long; keep their lengths equal so
     * every index finds a partner.
     */
    public static final float[] WARNING_LEVEL_THRESHOLD_ARRAY = {0.2f,0.3f,0.4f,0.5f,0.6f,0.7f,0.8f};
    public static final float[] WARNING_LEVEL_SCORE_ARRAY = {1f,5f,7.5f, 10f, 15f, 20f, 30f};

	public static final int STOP_REASON_INVALID_DATE = 0;
	public static final int STOP_REASON_MOCK_LOCATIONS = 1;
	public static final int STOP_REASON_ON_BACK_PRESSED = 2;
}
