/*
 * Controls trip tracking by turning public calls into action intents that ServiceMessager sends to
 * the collector and uploader services, and by listening on local broadcasts for their replies. The
 * constructor registers receivers for tracking status, detected events and trip-data-sent notices.
 * It then asks the collector for its status, pushes the gateway URL to the uploader and requests a
 * flush. Tracking state (mIsTracking, mCurrentTripId) changes through start/stop calls and through
 * status broadcasts, and the start/stop and status paths report each change to the delegate when
 * one is set. Route and score requests run on background threads that read JSON from the gateway
 * into maps, and a trip-data-sent broadcast triggers a delayed final-score fetch. An inner
 * receiver sums GPS distance between accepted location fixes while tracking.
 */
package com.dalnetix.dil.tex.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.dil.tex.sdk.core.service.CollectorService;
import com.dalnetix.dil.tex.sdk.core.service.UploaderService;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.dil.tex.sdk.core.util.ServiceMessager;
import com.dalnetix.dil.tex.sdk.core.util.SslCertificateAuthority;
import com.dalnetix.dil.tex.sdk.core.util.StringUtils;
import com.dalnetix.dil.tex.sdk.tripdb.Trip;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link com.dalnetix.dil.tex.sdk.DataHandler}
 */
public class TrackingManager extends DataHandler {

    private static final Logger mLogger = LoggerFactory.getLogger(TrackingManager.class);
    /**
     * Receives tracking, event and score callbacks. It stays null until setDelegate gives one, and
     * the status, event, start and stop paths check for null before calling it.
     */
    private DataHandlerDelegate mDelegate;
    /**
     * Set by startTracking/stopTracking and also by GET_STATUS broadcasts from the collector
     * service, so it can change without a call on this object.
     */
    private boolean mIsTracking;
    /**
     * Generated in startTracking and cleared in stopTracking. It is also overwritten by every
     * status broadcast, even one that leaves mIsTracking unchanged.
     */
    private String mCurrentTripId;
    /**
     * Base for the route and score request URLs. The constructor sets it through setGatewayUrl
     * before any fetch can run.
     */
    private String mServerUrl = null;
    private Context mContext;
    private BroadcastHub mBroadcastHub;
    private DistanceCounter mDistanceCounter;
    /**
     * Supplies the lang parameter of score requests through getLocaleId.
     */
    private Locale mLocale = Locale.getDefault();

    /**
     * Classpath resource given to SslCertificateAuthority in the constructor. The leading slash
     * makes Class.getResourceAsStream resolve it from the classpath root.
     */
    public static final String RESOURCE_CERTIFICATE = "/TEX-elb-ssl.crt";
    private static final String GATEWAY_URL = "https://tex-gateway.example";

      /**
       * JSON parsed by fetchScoreDummy. That method replaces trip_id, uid, the seven numeric
       * scores_dil entries and trip_info.length, and returns every other field (alerts, times,
       * poi_dil, status) exactly as written here.
       */
      private static final String SCORING_TEMPLATE="{ \"alerts\": [ " +
            "\"Did you know that the chances of being involved in a fatal accident " +
            "increases (by, idk, 10) if you drive in late hours during the night?\" ], " +
            "\"end_time\": 1432533860000, \"score_type\": \"final\", \"scores_dil\": { " +
            "\"acceleration\": 66.7, \"braking\": 68.31, \"eco_ness\": 77.46, \"expert\": 69.43, " +
            "\"jam\": 100.0, \"poi_dil\": [ { \"intensity\": \"medium\", \"latitude\": 41.405578, " +
            "\"longitude\": 41.405578, \"type\": \"acceleration\" }, { \"intensity\": \"medium\", " +
            "\"latitude\": 41.34744, \"longitude\": 41.34744, \"type\": \"braking\" }, " +
            "{ \"intensity\": \"medium\", \"latitude\": 41.392795, \"longitude\": 41.392795, " +
            "\"type\": \"smoothness\" }, { \"intensity\": \"medium\", \"latitude\": 41.341161, " +
            "\"longitude\": 41.341161, \"type\": \"speed\" } ], \"smoothness\": 73.67, \"speed\": 68.07 }, " +
            "\"start_time\": 1432531872470, \"status\": \"ok\", \"timezone\": \"+0200\", " +
            "\"trip_id\": \"c7c864d2-3155-4354-a6fa-50fe1ef61311\", \"trip_info\": " +
            "{ \"battery\": -11, \"duration\": 1987, \"length\": 18.58, \"temperature\": 16.0 }, " +
            "\"uid\": \"77ae07c3-030f-4537-b8fd-074bf35f02de\" }";

    public TrackingManager(Context context){
        super();
        this.mLogger.info("TrackingManager is initialized");
        // Installed before any receiver or fetch is set up, so every later HTTPS request through
        // the library can use this certificate.
        SslCertificateAuthority.setCustomCertificateAuthority(UploaderService.class.getResourceAsStream(RESOURCE_CERTIFICATE));

        this.mServerUrl = null;
        this.mIsTracking = false;
        this.mContext = context;
        this.mBroadcastHub = BroadcastHub.getHub(mContext);
        this.mDistanceCounter = new DistanceCounter();

        // When the hub reports that a trip's data was sent, this schedules a delayed final-score
        // fetch for that trip id.
        mBroadcastHub.registerTripDataSent(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String tripId = intent.getStringExtra("com.dalnetix.dil.tex.sdk.core.extra_trip_data_sent_tripid");
                forceFetchScore(tripId);
            }
        });

        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The status arrives as a string. Boolean.valueOf yields true only for "true" (any
                // case), so a null or other value counts as not tracking.
                boolean isTracking = Boolean.valueOf(intent.getStringExtra("message"));
                mCurrentTripId = intent.getStringExtra("tripId");
                // The delegate is told only when the state actually flips, so repeated status
                // replies do not produce duplicate onTracking calls.
                if (mIsTracking != isTracking) {
                    mIsTracking = isTracking;
                    if(mDelegate != null){
                        mDelegate.onTracking(isTracking);
                    }
                }
            }
        }, new IntentFilter("com.dalnetix.dil.tex.sdk.GET_STATUS"));

        // Requesting the collector service for his status (automode or not)
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.GET_STATUS");

        //Event callback setup
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The message carries the event's ordinal as decimal text, e.g. "2" selects
                // Event.values()[2]. Null or non-numeric text makes Integer.valueOf throw, and an
                // ordinal outside the enum makes the array lookup throw.
                int eventKey = Integer.valueOf(intent.getStringExtra("message"));

                mLogger.debug("Event detected: {}", Event.values()[eventKey]);

                if(mDelegate != null){
                    mDelegate.onEventDetected(Event.values()[eventKey]);
                }
            }
        }, new IntentFilter("com.dalnetix.dil.tex.sdk.RETURN_EVENT"));

        // Stores the URL locally and sends it to the uploader. It is sent ahead of the flush
        // request below so the uploader has a server address when asked to flush.
        setGatewayUrl(GATEWAY_URL);

        // Asks the uploader to send any data it still holds from earlier sessions.
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.FORCE_FLUSH");
    }

    /**
     * Set the delegate object
     * @param delegate
     */
    @Override
    public void setDelegate(DataHandler.DataHandlerDelegate delegate){
        this.mDelegate = delegate;

        // Pushes the current state at once, so a newly set delegate starts in sync without waiting
        // for the next change.
        if(mDelegate != null){
            mDelegate.onTracking(mIsTracking);
        }
    }

    /**
     * Start tracking if not already working
     * @return current tripId
     */
    @Override
    public String startTracking() {
        // Manual start; the collector receives no auto-mode flag.
        return startTracking(false);
    }

    /**
     * Start tracking if not already working
     * @return current tripId
     */
    @Override
    public String startTracking(boolean isAutoMode) {
        mLogger.trace("startTracking() called");

        // Calling start while already tracking sends nothing and returns the existing trip id.
        if(mIsTracking) {
            return mCurrentTripId;
        }

        mLogger.trace("Not currently tracking, starting tracking");
        mIsTracking = true;
        // The id is generated here and passed to both services in their bundles, so collector,
        // uploader and broadcast all refer to the same trip.
        mCurrentTripId = Trip.generateTripId();

        if(mDelegate != null){
            mDelegate.onTracking(true);
        }

        // Start local distance counter
        mDistanceCounter.startTracking();

        Bundle collectBundle = new Bundle();
        collectBundle.putString("com.dalnetix.dil.tex.sdk.TRIP_ID", mCurrentTripId);

        // The flag is only added when true. Its absence from the bundle is what marks a manual
        // start.
        if (isAutoMode) {
            collectBundle.putBoolean("com.dalnetix.dil.tex.sdk.IS_AUTOMODE", true);
        }

        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.START_TRACKING", collectBundle);

        Bundle uploadBundle = new Bundle();
        uploadBundle.putString("com.dalnetix.dil.tex.sdk.TRIP_ID", mCurrentTripId);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.START_TRACKING", uploadBundle);

        // Started with a plain intent after the START_TRACKING action has been sent to the
        // uploader.
        Intent uploaderIntent = new Intent(mContext, UploaderService.class);
        mContext.startService(uploaderIntent);

        mBroadcastHub.broadcastTrackStart(mCurrentTripId);
        return mCurrentTripId;
    }

    /**
     * Stop tracking
     */
    @Override
    public void stopTracking() {
        // Manual stop; the collector receives no auto-mode flag.
        stopTracking(false);
    }

    /**
     * Stop tracking
     */
    @Override
    public void stopTracking(boolean isAutoMode){
        mLogger.trace("stopTracking() called");

        // Calling stop while not tracking does nothing, so no stop messages or broadcast are sent.
        if(mIsTracking){
            mLogger.trace("Currently tracking, stopping tracking");
            mIsTracking = false;

            if(mDelegate != null){
                mDelegate.onTracking(false);
            }

            // Stop local distance counter
            mDistanceCounter.stopTracking();

            // Left empty for a manual stop. The collector's STOP_TRACKING then carries no
            // auto-mode flag.
            Bundle bundle = new Bundle();

            if (isAutoMode) {
                bundle.putBoolean("com.dalnetix.dil.tex.sdk.IS_AUTOMODE", true);
            }

            sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.STOP_TRACKING", bundle);
            sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.STOP_TRACKING");

            // The stop is broadcast with the trip id before that id is cleared below. Swapping the
            // two lines would broadcast null.
            mBroadcastHub.broadcastTrackStop(mCurrentTripId);

            mCurrentTripId = null;
        }
    }

    /**
     * @return  state of the tracking service
     */
    @Override
    public boolean isTracking() {
        return mIsTracking;
    }

    /**
     * @return  current trip id, null if not tracking
     */
    @Override
    public String getCurrentTripId() {
        return mCurrentTripId;
    }

    /**
     * @return  current trip distance
     */
    @Override
    public int getCurrentTripDistance() {
        // Truncates the metre count to whole hundreds. For example 1234.7 m becomes 12.347, which
        // is cut to 12 and then gives 1200; anything under 100 m gives 0. The counter is not reset
        // on stop, so after a stop this returns the last trip's distance until the next start.
        return ((int)(mDistanceCounter.getCurrentDistance() / 100f)) * 100;
    }

    /**
     * Setting the base url of the communication server
     * @param url
     */
    private void setGatewayUrl(String url){
        // Kept locally for the fetch methods, which append paths such as /routes and /score to it.
        mServerUrl = url;

        //Server url configuration sending to the service
        Bundle bundle = new Bundle();
        bundle.putString("com.dalnetix.dil.tex.sdk.SERVER_URL", url);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.SET_SERVER_URL", bundle);
    }

    /**
     * Sends the stressed capture rate to the collector service
     * @param extra
     */
    @Override
    public void setStressedCaptureRate(int extra) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalnetix.dil.tex.sdk.STRESSED_CAPTURE_RATE", extra);
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.SET_STRESSED_CAPTURE_RATE", bundle);
    }

    /**
     * Sends the normal capture rate to the collector service
     * @param extra
     */
    @Override
    public void setNormalCaptureRate(int extra) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalnetix.dil.tex.sdk.NORMAL_CAPTURE_RATE", extra);
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.SET_NORMAL_CAPTURE_RATE", bundle);
    }

    /**
     * Sends the user id to the uploader service
     * @param extra
     */
    @Override
    public void setUserId(String extra) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dalnetix.dil.tex.sdk.UID", extra);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.SET_UID", bundle);
    }

    @Override
    public void setAppName(String extra) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dalnetix.dil.tex.sdk.APP_NAME", extra);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.SET_APP_NAME", bundle);
    }

    @Override
    public void setAuthenticationToken(String extra) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dalnetix.dil.tex.sdk.AUTHENTICATION_TOKEN", extra);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.SET_AUTHENTICATION_TOKEN", bundle);
    }

    @Override
    public void setLocale(Locale locale) {
        // Null falls back to the device default, so getLocale never returns null.
        this.mLocale = locale != null ? locale : Locale.getDefault();
    }

    @Override
    public Locale getLocale() {
        return this.mLocale;
    }

    private String getLocaleId() {
        // Builds "language" or "language_COUNTRY". For example Locale("fr","CA") gives "fr_CA",
        // while Locale("de") has an empty country and gives "de".
        String lang = getLocale().getLanguage();
        String country = getLocale().getCountry();
        if(country != null && !country.isEmpty()) {
            lang += "_" + country;
        }

        return lang;
    }

    @Override
    public void setMinDataPoints(int minDataPoints) {
        Bundle bundle = new Bundle();
        // The minimum data point count travels under the uploader's packet-size key and action.
        bundle.putInt("com.dalnetix.dil.tex.sdk.MIN_PACKET_SIZE", minDataPoints);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.SET_MIN_PACKET_SIZE", bundle);
    }

    @Override
    public void setMaxDataPoints(int maxDataPoints) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalnetix.dil.tex.sdk.MAX_PACKET_SIZE", maxDataPoints);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.SET_MAX_PACKET_SIZE", bundle);
    }

    @Override
    public void setAccelerationEventThreshold(float acceleration) {
        Bundle b = new Bundle();
        b.putFloat("com.dalnetix.dil.tex.sdk.ACCELERATION_THRESHOLD", acceleration);
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.SET_ACCELERATION_THRESHOLD", b);
    }

    @Override
    public void setRotationEventThreshold(float rotation) {
        Bundle b = new Bundle();
        b.putFloat("com.dalnetix.dil.tex.sdk.ROTATION_THRESHOLD", rotation);
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.SET_ROTATION_THRESHOLD", b);
    }

    @Override
    public void setSpeedEventThresholds(float[] speed) {
        Bundle b = new Bundle();
        // The whole threshold array is passed in one bundle entry.
        b.putFloatArray("com.dalnetix.dil.tex.sdk.SPEED_THRESHOLDS", speed);
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.SET_SPEED_THRESHOLDS", b);
    }

    /**
     * Asks the collector service to upload its buffer
     */
    @Override
    public void uploadBuffer() {
        // Sent to the collector service, not the uploader, which is asked to upload its buffer.
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.UPLOAD_BUFFER");
    }

    /**
     * Artificially trigger a random event, for debug purposes
     */
    @Override
    public void triggerEvent(){
        mLogger.trace("triggerEvent() called");

        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.TRIGGER_EVENT");
    }

    /**
     * Retrieve routes from TEX server
     */
    @Override
    public void fetchRoutes(final RequestCompletionDelegate delegate){
        // Each call starts its own thread, so onSuccess and onError run on that thread, not on the
        // caller's thread.
        new Thread(){
            @Override
            public void run(){
                try {
                    URL url = new URL(mServerUrl + "/routes");
                    ObjectMapper mapper = new ObjectMapper();
                    // Jackson opens the URL and parses the response body as a JSON object. Network
                    // errors, HTTP failures or a body that is not an object end in onError.
                    Map<String, Object> data = mapper.readValue(url, new TypeReference<Map<String, Object>>() {});
                    delegate.onSuccess(data);
                } catch (Exception e) {
                    mLogger.warn("fetchRoutes error", e);
                    delegate.onError(e);
                }
            }
        }.start();
    }

    /**
     * Retrieve a score for a given tripId
     * @param tripId
     */
    @Override
    public void fetchScore(final String tripId, final RequestCompletionDelegate delegate){
        mLogger.trace("fetchScore() called for tripId {}", tripId);

        new Thread(){
            @Override
            public void run(){
                try {
                    // For example, trip id abc with locale en_US requests
                    // <server>/score?trip_id=abc&lang=en_US.
                    URL url = new URL(mServerUrl + "/score?trip_id=" + tripId + "&lang=" + getLocaleId());
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, Object> data = mapper.readValue(url, new TypeReference<Map<String,Object>>(){});
                    delegate.onSuccess(data);
                } catch (Exception e) {
                    mLogger.warn("fetchScore() error", e);
                    delegate.onError(e);
                }
            }
        }.start();
    }

    /**
     * Waits before requesting the final score and passes it straight to the delegate. Failures are
     * only logged and no error callback exists.
     */
    private void forceFetchScore(final String tripId){
        mLogger.trace("forceFetchScore() called for tripId {}", tripId);

        // A Timer runs its task on its own background thread. Cancelling it in the finally block
        // ends that thread after the single run, whether the request succeeds or fails.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                try {
                    // Same request as fetchScore plus final=true.
                    URL url = new URL(mServerUrl + "/score?trip_id=" + tripId + "&lang=" + getLocaleId() + "&final=true");
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, Object> data = mapper.readValue(url, new TypeReference<Map<String, Object>>() {
                    });
                    mDelegate.onFinalScoreComputed(tripId, data);
                } catch (Exception e) {
                    mLogger.warn("forceFetchScore() error", e);
                } finally {
                    timer.cancel();
                }
            }
        };
        // Runs once, 3000 ms after the trip-data-sent broadcast.
        timer.schedule(task, 3000);
    }

    /**
     * Build a dummy score with random values for a given tripId
     * @param tripId
     */
    @Override
    public void fetchScoreDummy(final String tripId, final RequestCompletionDelegate delegate){
        mLogger.trace("fetchScoreDummy() called for tripId {}", tripId);

        new Thread(){
            @Override
            public void run(){
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Each call parses a fresh map from the template string, so the edits below
                    // never change SCORING_TEMPLATE.
                    Map<String, Object> data = mapper.readValue(SCORING_TEMPLATE, new TypeReference<Map<String,Object>>(){});

                    data.put("trip_id", tripId);
                    data.put("uid", StringUtils.getUid(mContext));
                    // The cast works because Jackson maps nested JSON objects to Map instances
                    // when reading into Map<String,Object>.
                    Map<String, Object> scores = (Map<String, Object>)(data.get("scores_dil"));
                    // Gives 0.0 to 100.0 with one decimal. For example, a random value of 0.6789
                    // becomes 678.9, rounds to 679, and is divided back to 67.9.
                    scores.put("expert", Math.round(Math.random() * 1000) / 10.);
                    scores.put("acceleration", Math.round(Math.random() * 1000) / 10.);
                    scores.put("eco_ness", Math.round(Math.random() * 1000) / 10.);
                    scores.put("braking", Math.round(Math.random() * 1000) / 10.);
                    scores.put("jam", Math.round(Math.random() * 1000) / 10.);
                    scores.put("speed", Math.round(Math.random() * 1000) / 10.);
                    scores.put("smoothness", Math.round(Math.random() * 1000) / 10.);

                    Map<String, Object> trip_info = (Map<String, Object>)(data.get("trip_info"));
                    // The trip length uses the same 0.0 to 100.0 one-decimal range as the scores.
                    trip_info.put("length", Math.round(Math.random() * 1000) / 10.);

                    delegate.onSuccess(data);

                } catch (Exception e) {
                    mLogger.warn("fetchScoreDummy() error", e);
                    delegate.onError(e);
                }
            }
        }.start();
    }

    private void sendActionToService(Class clazz, String action) {
        // Convenience overload for actions that carry no extras; passes a null bundle.
        sendActionToService(clazz, action, null);
    }

    private void sendActionToService(Class clazz, String action, Bundle bundle) {
        // Every command to the collector and uploader services goes through this one helper.
        ServiceMessager.sendActionToService(mContext, clazz, action, bundle);
    }

    /**
     * Distance counter, for GPS distance tracking while driving
     */
    private class DistanceCounter extends BroadcastReceiver {
        /**
         * Trip distance in meters.
         */
        private float _currentTripDistance = 0;
        /**
         * The last fix that passed the checks in onReceive. It stays null until the first fresh,
         * accurate fix of the trip.
         */
        private Location _previousLocation = null;
        /**
         * Maximum age, measured against the device clock, for the first fix of a trip.
         */
        private static final int LOCATION_TIME_DELTA_MAX = 30000; // 30 seconds
        /**
         * Fixes reporting an accuracy radius above this many metres are ignored.
         */
        private static final int LOCATION_ACCURACY = 100; // 100 meters

        public void startTracking() {
            // Resets on every start so the distance is per trip. stopTracking only unregisters, so
            // the value survives until the next start.
            _currentTripDistance = 0;
            _previousLocation = null;
            mBroadcastHub.registerSensorLocation(this);
        }

        public void stopTracking() {
            mBroadcastHub.unregisterSensorLocation(this);
        }

        public float getCurrentDistance() {
            return _currentTripDistance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the sensor-location action is handled; any other action on this receiver is
            // ignored.
            if("com.dalnetix.dil.tex.sdk.core.action_sensor_location".equals(action)) {
                Location newLocation = (Location) intent.getParcelableExtra("com.dalnetix.dil.tex.sdk.core.extra_sensor_location_data");

                // Rejected fixes return before _previousLocation is touched, so the next good fix
                // measures from the last good one.
                if (!newLocation.hasAccuracy() || newLocation.getAccuracy() > LOCATION_ACCURACY) {
                    mLogger.debug("Bad accuracy for location, not used to compute trip distance");
                    return;
                }

                if (_previousLocation == null) {
                    Date now = new Date();
                    // Only the first fix of a trip is age-checked, e.g. one stamped 45 s ago is
                    // dropped. Later fixes are accepted whatever their timestamp.
                    if (now.getTime() - newLocation.getTime() > LOCATION_TIME_DELTA_MAX) {
                        mLogger.debug("Bad timestamp for location, not used to compute trip distance");
                        return;
                    }

                    mLogger.debug("New location set to compute trip distance");
                    _previousLocation = newLocation;
                } else {
                    // Adds the straight-line distance in metres between consecutive accepted
                    // fixes, e.g. two fixes 50 m apart add 50 to the total.
                    _currentTripDistance += newLocation.distanceTo(_previousLocation);
                    _previousLocation = newLocation;
                }
            }
        }
    }
}
