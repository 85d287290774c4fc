package com.dalnetix.drivesmart;

import android.content.res.Resources;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;

public class Config {

    /**
     * This is resolved during class initialisation, so Config must not be touched before
     * Application.onCreate sets the context; otherwise getContext() is null here.
     */
    private static final Resources RESOURCES = Application.getContext().getResources();

    /*
     * Run environment
     * Posible value : dev, test, jenkins, int, pre, prod
     */
    public static String ENVIRONMENT = RESOURCES.getString(R.string.app_environment);

    /**
     * Application ID
     */
    public static String APP_ID = RESOURCES.getString(R.string.app_id);

    /**
     * Migration ID
     */
    public static final String Migration_ID = "com.dalnetix.drive2";

    /**
     * Migration URL
     */
    public static final String MIGRATION_URL_ = "https://backend.example/SocialDocuments/LandingPage/AxaDrive.html";

    /**
     * Mark app as developer version
     */
    public static final boolean DEVELOPER_VERSION = RESOURCES.getBoolean(R.bool.developer_version);

    /**
     * Enable / Disable logs
     */
    public static final boolean LOGS_ENABLED = RESOURCES.getBoolean(R.bool.logs_enabled);

    /*
     * Allow to show the score even if it is low
     */
    public static final boolean ALLOW_LOW_SCORE = RESOURCES.getBoolean(R.bool.allow_low_score);

    /*
     *	Allow app to record even if the car has not been moved
     * */
    public static final boolean ALLOW_SMALL_USE = RESOURCES.getBoolean(R.bool.allow_small_use);

    /*
     * Disable trip minimum speed verification at the end of trip
     */
    public static final boolean DISABLE_MIN_SPEED = RESOURCES.getBoolean(R.bool.disable_min_speed);

    /*
     * Simulates the GPS signal
     */
    public static final boolean SIMULATE_GPS = RESOURCES.getBoolean(R.bool.simulate_gps);

    /*
     * Send debug information via email
     */
    public static final boolean ENABLE_SEND_DATA = RESOURCES.getBoolean(R.bool.enable_send_data);
    public static final String SEND_DATA_EMAIL = RESOURCES.getString(R.string.send_data_email);

    /*
     * Min speed in m/s, configured in km/h and rounded to two decimals
     */
    public static final float MIN_SPEED = (float) (Math.round((RESOURCES.getInteger(R.integer.min_speed_kmh) * 1000f / 3600f) * 100d) / 100d);
    // Environments
    public static final boolean ENVIRONMENT_DEV = "dev".equals(ENVIRONMENT);
    /**
     * The comparisons are exact and case-sensitive, so "Prod" matches no environment.
     */
    public static final boolean ENVIRONMENT_TEST = "test".equals(ENVIRONMENT);
    public static final boolean ENVIRONMENT_JENKINS = "jenkins".equals(ENVIRONMENT);
    public static final boolean ENVIRONMENT_INT = "int".equals(ENVIRONMENT);
    public static final boolean ENVIRONMENT_PRE = "pre".equals(ENVIRONMENT);
    public static final boolean ENVIRONMENT_PROD = "prod".equals(ENVIRONMENT);
    // Per-environment Android token
    public static String ANDROID_TOKEN = ENVIRONMENT_TEST ? "ANDROID_TOKEN_DEV_PLACEHOLDER" :
            ENVIRONMENT_INT ? "ANDROID_TOKEN_DEV_PLACEHOLDER" :
                    ENVIRONMENT_PRE ? "ANDROID_TOKEN_PROD_PLACEHOLDER" :
                            ENVIRONMENT_PROD ? "ANDROID_TOKEN_PROD_PLACEHOLDER" : "ANDROID_TOKEN_DEV_PLACEHOLDER";
    // Servers
    private static final String SERVER_URL_DEV = "http://192.168.62.179:2375/DriveSmart/ws/3_0/";
    private static final String SERVER_URL_TEST = "http://192.168.62.142:2375/DriveSmart/ws/3_0/";
    private static final String SERVER_URL_JENKINS = "http://192.168.62.105:275/DriveSmart/ws/3_0/";
    public static final String SERVER_URL_INT = "http://backend-int.example/ws/3_0/";
    public static final String SERVER_URL_PRE = "https://backend-preprod.example/ws/3_0/";
    public static final String SERVER_URL_PROD = "https://backend.example/ws/3_0/";
    // Server url
    public static String SERVER_URL = ENVIRONMENT_DEV ? SERVER_URL_DEV :
            ENVIRONMENT_TEST ? SERVER_URL_TEST :
                    ENVIRONMENT_JENKINS ? SERVER_URL_JENKINS :
                            ENVIRONMENT_INT ? SERVER_URL_INT :
                                    ENVIRONMENT_PRE ? SERVER_URL_PRE : SERVER_URL_PROD;
    public static boolean mustRestart = false;

    static {
        // Environment and server are logged only outside pre and prod.
        if (Config.ENVIRONMENT_PROD || Config.ENVIRONMENT_PRE) {
        } else {
            Debugger.info("ENVIRONMENT", Config.ENVIRONMENT);
            Debugger.info("SERVER_URL", Config.SERVER_URL);
        }
    }

}
