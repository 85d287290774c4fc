/*
 * Wraps the tracking SDK's DataHandler in a lazily created shared manager that starts and stops
 * trip tracking, polls interim scores on a timer and copies the SDK's score maps onto the current
 * Trip. startTracking marks the trip as running, pushes the user id and locale, takes the SDK trip
 * id and starts the polling timer. stopTracking then chooses one of four outcomes: cancel,
 * invalid, pending, or a wait for the final score, backed by a 30-second Handler timeout that
 * fetches the score itself. Poll results and the final-score callback both reach onSuccess, which
 * parses through getFinalTrip and then either saves a partial trip while running or hands the
 * finished trip to FinishTripProcess. The mutable fields currentTrip, isRunning and isCanceled are
 * read and written by the timer thread, Handler callbacks and SDK callbacks.
 */
package com.dalnetix.drivesmart.dil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.dil.tex.sdk.alep.AlepService;
import com.dalnetix.dil.tex.sdk.automode.AutoMode;
import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.FinishTripProcess;
import com.dalnetix.drivesmart.recorder.RecorderManager;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.recorder.events.EventsManager;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements three callbacks: the completion delegate passed to mDataHandler.fetchScore, the
 * AutoMode status listener registered in startDetection and stopDetection, and a LoginManager
 * listener registered in the constructor so the SDK user id follows login changes.
 */
public class DilManager implements DataHandler.RequestCompletionDelegate, AutoMode.ServiceStatusListener,
        LoginManager.LoginListener {

    private static final String TAG = "DilManager";
    private static final String TYPE_STATUS = "status";
    private static final String VALUE_TRIP_OK = "ok";
    private static final String VALUE_TRIP_NOT_FOUND = "trip_not_found";
    private static final String VALUE_TRIP_TOO_SHORT = "trip_too_short";
    private static final String VALUE_TRIP_INVALID = "trip_invalid";
    /**
     * Used by both delays: the wait for a final score after stopTracking, and the window during
     * which isCanceled stays true after cancelTracking.
     */
    private static final long MAX_TIME_GET_SCORE = 30000; // 30 seconds

    private final Context context;
    private static DilManager instance;
    /**
     * Static and assigned only in the constructor when the SDK is enabled, so a null value is how
     * many methods detect a disabled SDK and do nothing.
     */
    private static DataHandler mDataHandler = null;
    private boolean isDilEnabled = false;
    /**
     * SDK trip id sent by fetchScore; getCurrentDilID replaces it with test_dil_id whenever that
     * resource is non-empty.
     */
    private String currentTripIdDIL = null;
    private Timer timer;
    /**
     * Period of the polling timer in milliseconds; each tick adds one to time, so the minute
     * constants below count ticks.
     */
    private long INTERVAL = 60000; // 1 min by default
    /**
     * This starts at -1 so the first timer tick, one second after start, brings it to 0 without
     * fetching. It is reset to -1 when a score timer starts and on the tick that sees isRunning false.
     */
    public int time = -1; //in minutes
    /**
     * Tick at which the last poll fired; the gap rules in registerScores measure from it.
     */
    public int last_time_fetch = 0; // in minutes
    /**
     * With these values, ticks 1 to 5 each fetch (last_time_fetch = 5), the next fetch is at tick
     * 16 (gap 11 > 10), then 27 and 38, and past tick 40 fetches need a gap over 30, so the next
     * is at 69, then 100.
     */
    private static final int MINUTES_INTERVAL_1 = 6;
    private static final int MINUTES_BETWEEN_INTERVAL_1 = 10;
    private static final int MINUTES_INTERVAL_2 = 40;
    private static final int MINUTES_BETWEEN_INTERVAL_2 = 30;
    private Trip currentTrip;
    /**
     * isCanceled makes the next onFinalScoreComputed be dropped; isRunning decides whether
     * onSuccess saves a partial or a final trip and whether the polling timer keeps going.
     */
    private boolean isCanceled, isRunning;
    /**
     * Replaced on every fetchScore call; the one-argument overload sets it to null, which sends
     * the result to FinishTripProcess.saveTrip instead of a listener.
     */
    private EventsManager.CallbackEvents eventsListener = null;
    /**
     * When non-empty, getCurrentDilID returns this id, stopTracking skips the threshold check and
     * getFinalTrip uses the simulated parser, which reads the same resource.
     */
    private String test_dil_id = "";
    /**
     * Kept in fields so the pending final-score timeout and the cancel-flag reset can each be
     * removed later with removeCallbacks.
     */
    private Handler calculatingScoresHandler, isCanceledHandler;
    private Runnable calculatingScoresRunnable, isCanceledRunnable;

    public DilManager(final Context context) {
        this.context = context;

        String entity_name = context.getResources().getString(R.string.dil_entity_name);
        test_dil_id = context.getResources().getString(R.string.simulate_trip_dil_id);


        // The SDK is set up only when the is_dil_enabled resource is true and the entity name is
        // non-empty; otherwise mDataHandler stays null.
        if (context.getResources().getBoolean(R.bool.is_dil_enabled) && !entity_name.isEmpty()) {
            isDilEnabled = true;
            LoginManager.addListener(this);
            // Assigns the static handler, so a later instance built with another context replaces
            // it for every instance.
            mDataHandler = DataHandler.getService(context);

            //Set user
            updateUser();

            //Get the authentication token
            String token = getToken();
            // getToken yields null when no token is stored and an empty string if reading
            // preferences throws; either value is passed on.
            setAuthToken(token);

            //Set app name
            mDataHandler.setAppName(entity_name);
            Debugger.debug(TAG, "AppName --> " + entity_name);

            //Set language
            updateLocale();

            mDataHandler.setDelegate(new DataHandler.DataHandlerDelegate() {
                @Override
                public void onTracking(boolean tracking) {
                }

                @Override
                public void onEventDetected(Event e) {
                    // Shows a short toast for each event the SDK reports during tracking.
                    Toast.makeText(context, "DIL Detected event: " + e.name(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinalScoreComputed(String tripID, Map<String, Object> tripResult) {
                    UtilsFile.addTextToFinishTripProcessLogFile("-----** onFinalScoreComputed **-----");
                    UtilsFile.addTextToFinishTripProcessLogFile("DIL id: " + tripID);
                    UtilsFile.addTextToFinishTripProcessLogFile("-------******-------");

                    // When no cancel is pending, this removes the fallback timeout fetch and marks
                    // tracking stopped so onSuccess takes its final-save path. After a cancel, the
                    // result is dropped, the flag is cleared and the 30-second reset is removed
                    // because it is no longer needed.
                    if (!isCanceled) {
                        cancelDelayTimerForFinalScore();
                        isRunning = false;
                        if (currentTrip != null) {
                            onSuccess(tripResult);
                        }
                    } else {
                        isCanceled = false;
                        cancelDelayTimerEnsureIsCancelled();
                    }
                }
            });
        } else if (entity_name.isEmpty()) {
        }
    }

    public void updateLocale() {
        if (mDataHandler != null) {
            UserProfile userProfile = Persistence.getUserProfile();
            // The locale is null when there is no saved profile or the lookup finds no match; the
            // SDK locale is then left unchanged.
            Locale locale = userProfile == null ? null : UtilsLanguage.getLocaleByCodeAndCountry(userProfile.getLanguage(), UtilsLanguage.getCountryByAppId());
            if (locale != null) {
                mDataHandler.setLocale(locale);
                Debugger.debug(TAG, "LANGUAGE: " + locale.getLanguage() + " - COUNTRY: " + locale.getCountry());
            }
        }
    }

    public void setUserId(String dilUserID) {
        if (mDataHandler != null) {
            // Example: with ENVIRONMENT "pre", id "abc" becomes "PREPROD-abc"; "prod" leaves it as
            // "abc"; any other value gives "DEV-abc".
            dilUserID = addDilEnvironmentPrefix(dilUserID);
            mDataHandler.setUserId(dilUserID);
            Debugger.debug(TAG, "User ID set --> " + dilUserID);
        }
    }

    private String addDilEnvironmentPrefix(String dilUserID) {
        String environment = Config.ENVIRONMENT;
        // Both comparisons ignore case, so "PROD" and "Pre" behave like "prod" and "pre".
        if (!environment.equalsIgnoreCase("prod")) {
            if (environment.equalsIgnoreCase("pre")) {
                dilUserID = "PREPROD-" + dilUserID;
            } else {
                dilUserID = "DEV-" + dilUserID;
            }
        }
        return dilUserID;
    }

    public void setAuthToken(String auth_token) {
        if (mDataHandler != null) {
            mDataHandler.setAuthenticationToken(auth_token);
            // Only whether a token was set is logged, never its value.
            Debugger.debug(TAG, "setAuthenticationToken --> " + (auth_token == null ? "null" : "[set]"));
        }
    }

    /**
     * Created on the first call; later calls return the same instance and ignore their context
     * argument.
     */
    public static DilManager getDilManager(Context context) {
        if (instance == null) {
            instance = new DilManager(context);
        }
        return instance;
    }

    /**
     * The order matters: isRunning and currentTrip are set before tracking starts so that a poll
     * result arriving early is treated as partial, and the user and locale are refreshed before
     * the SDK returns the new trip id.
     */
    public void startTracking(Trip trip) {
        if (mDataHandler != null) {
            isRunning = true;
            setCurrentTrip(trip);
            // update locale
            updateLocale();
            // update user
            updateUser();
            // start tracking
            String idDil = mDataHandler.startTracking();
            // The SDK trip id is stored on both the trip and the manager because fetchScore reads
            // it through getCurrentDilID.
            trip.setIdDIL(idDil);
            setCurrentTripIdDil(idDil);
            Debugger.debug(TAG, "TRIP ID --> " + trip.getIdDIL());
            // start scores
            UtilsFile.addTextToFinishTripProcessLogFile("*************************************************************************************************");
            UtilsFile.addTextToFinishTripProcessLogFile("** Start tracking **");
            UtilsFile.addTextToFinishTripProcessLogFile("TRIP ID: " + trip.getIdDIL());
            // Started only after the trip id is stored, because each tick's fetch sends that id.
            registerScores();
        }
    }

    private void updateUser() {
        // update user
        setUserId(getUserId());
    }

    /**
     * Methods for calling FETCH SCORE
     */
    private void registerScores() {
        // Cancels any earlier polling timer so two tick counters never share time and
        // last_time_fetch.
        if (timer != null) {
            timer.cancel();
        }
        time = -1;
        last_time_fetch = 0;
        // Held in a local so the task can cancel its own timer even after the timer field points
        // to a newer one.
        final Timer scoreTimer = new Timer();
        timer = scoreTimer;
        // The first tick runs one second after scheduling and raises time from -1 to 0, which
        // matches no branch, so the first fetch comes one interval later at time 1.
        scoreTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isRunning) {
                    time++;

                    if (time > 0 && time < MINUTES_INTERVAL_1) {
                        //get score each minute for the first MINUTES_INTERVAL_1 minutes
                        fetchScore(null);
                        last_time_fetch = time;
                    } else if (time >= MINUTES_INTERVAL_1 && time <= MINUTES_INTERVAL_2) {
                        //get score each MINUTES_BETWEEN_INTERVAL_1 up to MINUTES_INTERVAL_2 minutes
                        if (time - last_time_fetch > MINUTES_BETWEEN_INTERVAL_1) {
                            fetchScore(null);
                            last_time_fetch = time;
                        }

                    } else {
                        //get score each MINUTES_BETWEEN_INTERVAL_2 if more than MINUTES_INTERVAL_2 minutes
                        if (time > MINUTES_INTERVAL_1 && time - last_time_fetch > MINUTES_BETWEEN_INTERVAL_2) {
                            fetchScore(null);
                            last_time_fetch = time;
                        }
                    }
                } else {
                    // The first tick after isRunning turns false resets the counters and stops
                    // this timer for good; a new trip needs a fresh registerScores call.
                    time = -1;
                    last_time_fetch = 0;
                    scoreTimer.cancel();
                    scoreTimer.purge();
                }
            }
        }, 1000, INTERVAL);

    }

    public String getCurrentDilID() {
        // This also overwrites currentTripIdDIL, so the stored real id is lost while the test id
        // is configured.
        if (!test_dil_id.isEmpty()) {
            //LOAD HARDCODED TEST_DIL_ID IF FETCH SCORE FROM SIMULATOR
            currentTripIdDIL = test_dil_id;
        }
        return currentTripIdDIL;
    }

    public void setCurrentTripIdDil(String currentTripIdDil) {
        this.currentTripIdDIL = currentTripIdDil;
        if (currentTripIdDil == null) {
            Debugger.debug(TAG, "new Trip DIL id ---> NULL");
        } else {
            Debugger.debug(TAG, "new Trip DIL id ---> " + currentTripIdDil);
        }

    }

    /**
     * Returns the profile's user id only when a profile exists and has an email; otherwise null is
     * sent to the SDK.
     */
    private String getUserId() {
        String userId = null;

        UserProfile user = Persistence.getUserProfile();
        if (user != null) {
            if (user.getEmail() != null) {
                userId = user.getUserId();
            }
        }
        Debugger.debug(TAG, "Username --> " + userId);
        return userId;
    }

    private String generateNewUserId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads "token" from the "UserLogin" preferences, giving null when the key is absent and an
     * empty string when reading throws.
     */
    private String getToken() {
        String token;

        try {
            token = Application.getSharedPreferences("UserLogin").getString("token", null);
        } catch (Exception e) {
            e.printStackTrace();
            token = "";
        }

        return token;
    }

    /**
     * isCanceled is set first so that a final-score callback arriving later is dropped. The
     * persisted trip is deleted, and a 30-second timer clears the flag in case that callback never
     * comes.
     */
    public void cancelTracking() {
        isCanceled = true;
        if (currentTrip != null) {
            Persistence.deleteTrip(currentTrip);
        }
        timerEnsureIsCancelled();
        currentTrip = null;
    }

    public void stopTracking(long durationTrip, double distance, boolean isInLocal, boolean isCanceled) {
        Debugger.debug(TAG, "LLAMAMOS STOP TRACKING!!");
        //send stop tracking
        mDataHandler.stopTracking();

        //check trip thresholds (0 means valid)
        int proximity = UtilsAlgorithm.checkValidTrip(durationTrip, distance);

        // CHECK IF WE CANCEL THE TRIP
        if (isCanceled) {
            // A user cancel and a non-local location source are handled the same way: the recorder
            // service stops and the trip is discarded through cancelTracking.
            isRunning = false;
            UtilsFile.addTextToFinishTripProcessLogFile("DilManager - Canceled by the user");
            RecorderManager.getRecorderManager().stopService();
            this.cancelTracking();
        } else if (!isInLocal) {
            isRunning = false;
            UtilsFile.addTextToFinishTripProcessLogFile("DilManager - Mock locations Used!");
            RecorderManager.getRecorderManager().stopService();
            this.cancelTracking();
        } else {
            //CHECK VALID TRIP
            if (proximity != 0 && test_dil_id.isEmpty()) {
                //Discard trip if thresholds are not reached
                isRunning = false;
                UtilsFile.addTextToFinishTripProcessLogFile("DilManager - Trip not valid, thresholds not reased!");
                FinishTripProcess.getFinishTripInstance().onInvalidTrip(proximity, currentTrip);
                this.cancelTracking();
            } else {
                //IF VALID TRIP - check connection
                if (mDataHandler != null && UtilsConnection.isNetworkAvailable(context)) {
                    // isRunning stays true while the 30-second timeout waits, so polls finishing
                    // in the meantime save partial data. The final result then comes from
                    // onFinalScoreComputed or from the timeout.
                    timerDelayForFinalScore(currentTrip);
                } else {
                    // Without a network the trip is handed over as pending and the manager forgets
                    // it; no score request is made.
                    isRunning = false;
                    Debugger.debug(TAG, "TRIP PENDING RESPONSE");
                    UtilsFile.addTextToFinishTripProcessLogFile("DilManager - PENDING TRIP - Trip correct, not connection");
                    FinishTripProcess.getFinishTripInstance().onPendingFinishedTrip(currentTrip);
                    currentTrip = null;
                }
            }
        }
    }

    /**
     * Clears eventsListener, so a successful result is saved through FinishTripProcess.
     */
    public void fetchScore(Trip trip) {
        this.fetchScore(trip, null);
    }

    /**
     * When a trip is given it becomes currentTrip and its SDK id replaces the stored one; with
     * null, the trip being tracked and its id are used.
     */
    public void fetchScore(Trip trip, EventsManager.CallbackEvents listenerSaveEvents) {
        this.eventsListener = listenerSaveEvents;
        if (trip != null) {
            currentTrip = trip;
            setCurrentTripIdDil(trip.getIdDIL());
        }
        if (mDataHandler != null) {
            Debugger.debug(TAG, "Lanzamos fetchScore con el ID --> " + getCurrentDilID());
            // Without a network only a log line is written and neither onSuccess nor onError
            // fires.
            if (UtilsConnection.isNetworkAvailable(context)) {
                UtilsFile.addTextToFinishTripProcessLogFile("fetchscore to trip: " + getCurrentDilID());
                mDataHandler.fetchScore(getCurrentDilID(), this);
            } else {
                UtilsFile.addTextToFinishTripProcessLogFile("No connection to do fetchScore");
            }
        } else {
            Debugger.debug(TAG, "mDataHandler es NULL");
            UtilsFile.addTextToFinishTripProcessLogFile("DataHandler is null");
        }
    }


    /**
     * Check if DIL SDK is used
     */
    public boolean isDilEnabled() {
        return mDataHandler != null && isDilEnabled;
    }

    @Override
    public void onSuccess(Map<String, Object> fetchResult) {
        Debugger.debug(TAG, "*******************");
        UtilsFile.addTextToFinishTripProcessLogFile("Server response: OnSuccess");
        // Parsing fills currentTrip and may set it to null when the status reports an error after
        // tracking has stopped, which skips the block below.
        getFinalTrip(fetchResult);
        if (currentTrip != null) {
            // While the recorder is still running, a result only updates the stored trip; the
            // finished trip is saved or sent to a listener once isRunning is false.
            if (!isRunning) { //only save the final trip once recording has stopped
                EventsManager.getInstance().saveEventsFromTrip(currentTrip, fetchResult);
                if (eventsListener != null) {
                    eventsListener.onTripUpdated(currentTrip);
                } else {
                    Debugger.debug(TAG, "*** Lanzamos listener saveTrip ***");
                    FinishTripProcess.getFinishTripInstance().saveTrip(currentTrip);
                    UtilsFile.addTextToFinishTripProcessLogFile("DilManager - SUCCESS - Savetrip");
                }
                // Cleared so that a later result does not save the same finished trip again.
                currentTrip = null;
            } else { // if recorder keeps running save trip to update next time
                Debugger.debug(TAG, "*** Guardamos trip mientras continua ***");
                UtilsFile.addTextToFinishTripProcessLogFile("DilManager - GUARDAMOS informaci\u00f3n del trip PARCIAL!");
                currentTrip.setPendingDIL(true);
                currentTrip.setPending(true);
                // Marks the trip as pending on both flags and keeps the id returned by
                // Persistence.saveTrip on the trip.
                currentTrip.setId(Persistence.saveTrip(currentTrip));
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Debugger.debug(TAG, "OnError ---> " + throwable.toString());
        UtilsFile.addTextToFinishTripProcessLogFile("DilManager - ON ERROR response: - " + throwable.toString());
        // Only when the recorder is not recording is the trip passed as pending; errors from polls
        // during a trip are just logged.
        if (!DilDrivingService.isRecording) {
            FinishTripProcess.getFinishTripInstance().onPendingFinishedTrip(currentTrip);
        }
    }

    /**
     * If no trip is held, an empty Trip carrying the stored SDK id is created so parsing always
     * has a target.
     */
    private Trip getFinalTrip(Map<String, Object> fetchResult) {
        if (currentTrip == null) {
            Debugger.debug("DIL", "------ OJO! CurrentTrip es NULL!! -------");
            currentTrip = new Trip();
            currentTrip.setIdDIL(currentTripIdDIL);
        }
        return getFinalTrip(fetchResult, currentTrip, isRunning);
    }

    private Trip getFinalTrip(Map<String, Object> fetchResult, Trip trip, boolean isRunning) {
        // The resource is read again here rather than taken from the field, so the parser choice
        // follows the resource on each call.
        String test_dil_id = Application.getContext().getResources().getString(R.string.simulate_trip_dil_id);
        if (test_dil_id.isEmpty()) {
            return getRealFinalTrip(fetchResult, trip, isRunning);
        } else {
            return getSimulatedFinalTrip(fetchResult, trip, isRunning);
        }
    }

    private Trip getRealFinalTrip(Map<String, Object> fetchResult, Trip trip, boolean isRunning) {
        // Writes the given flag back into the manager's isRunning; fetchScoreControlledTrip passes
        // false and then restores the old value itself.
        this.isRunning = isRunning;

        try {
            currentTrip = trip;
            Map<String, Object> tripResult = fetchResult;

            // Entries are handled in the map's iteration order. A non-ok status stops the loop, so
            // entries after it are ignored while those before it stay applied to the trip.
            for (Map.Entry<String, Object> entry : tripResult.entrySet()) {
                UtilsFile.addTextToFinishTripProcessLogFile(entry.getKey() + " : " + entry.getValue());
                //CHECK ERRORS
                if (entry.getKey().equalsIgnoreCase(TYPE_STATUS)) {
                    if (entry.getValue().equals(VALUE_TRIP_NOT_FOUND)) {
                        Debugger.debug(TAG, "onTripNotFound --> " + isRunning);
                        UtilsFile.addTextToFinishTripProcessLogFile("DilManager - TRIP NOT FOUND!");
                        // While tracking is running, an error status is only logged and the trip
                        // is kept; after it stops, FinishTripProcess is told and the trip is
                        // dropped.
                        if (!isRunning) {
                            FinishTripProcess.getFinishTripInstance().onTripNotFound(currentTrip);
                            currentTrip = null;
                        }
                        break;
                    } else if (entry.getValue().equals(VALUE_TRIP_TOO_SHORT)) {
                        Debugger.debug(TAG, "onTripTooShort --> " + isRunning);
                        UtilsFile.addTextToFinishTripProcessLogFile("DilManager - TRIP TOO SHORT!");
                        if (!isRunning) {
                            FinishTripProcess.getFinishTripInstance().onTripTooShort(currentTrip);
                            currentTrip = null;
                        }
                        break;
                    } else if (entry.getValue().equals(VALUE_TRIP_INVALID)) {
                        Debugger.debug(TAG, "onTripInvalid --> " + isRunning);
                        UtilsFile.addTextToFinishTripProcessLogFile("DilManager - TRIP INVALID!");
                        if (!isRunning) {
                            FinishTripProcess.getFinishTripInstance().onTripInvalid(currentTrip);
                            currentTrip = null;
                        }
                        break;
                    } else if (!entry.getValue().equals(VALUE_TRIP_OK)) {
                        Debugger.debug(TAG, "onTripUnknownError --> " + isRunning);
                        UtilsFile.addTextToFinishTripProcessLogFile("DilManager - UNKNOWN ERROR");
                        if (!isRunning) {
                            FinishTripProcess.getFinishTripInstance().onUnknownError(currentTrip);
                            currentTrip = null;
                        }
                        break;
                    }
                }

                //TRIP ID
                if (entry.getKey().equalsIgnoreCase("trip_id")) {
                    String dilId = (String) entry.getValue();
                    currentTrip.setIdDIL(dilId);
                }

                //END DATE (FINISH)
                if (entry.getKey().equalsIgnoreCase("end_time")) {
                    // The value must be a Long of milliseconds since the epoch; any other type
                    // throws ClassCastException, which the outer catch reports as an unknown
                    // error.
                    currentTrip.setEndDate(new Date((Long) entry.getValue()));
                }

                //START DATE (START)
                if (entry.getKey().equalsIgnoreCase("start_time")) {
                }

                //GET EVENT ID AND DESCRIPTION
                if (entry.getKey().equalsIgnoreCase("alerts")) {
                    ArrayList<Map<String, Object>> eventsArray;

                    try {
                        // Only the first alert supplies the event id, tip message and tip id. Cast
                        // failures are caught here, so the other entries still parse.
                        eventsArray = (ArrayList<Map<String, Object>>) entry
                                .getValue();
                        if (eventsArray.size() > 0) {
                            Map<String, Object> event1 = eventsArray.get(0);
                            String eventId = (String) event1.get("event_id");
                            String tipDescription = (String) event1.get("message");
                            String tipId = (String) event1.get("tip_id");

                            currentTrip.setEventId(eventId);
                            Debugger.debug(TAG, "setEventId --> " + eventId);
                            currentTrip.setTipDescription(tipDescription);
                            Debugger.debug(TAG, "setTipDescription --> " + tipDescription);
                            currentTrip.setTipId(tipId);
                            Debugger.debug(TAG, "setTipId --> " + tipId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //GET SCORES DIL AND INSURANCE
                if (entry.getKey().equalsIgnoreCase("scores_dil")) {
                    LinkedHashMap scoresDil = (LinkedHashMap) entry.getValue();
                    currentTrip.setScoreAcceleration((Double) scoresDil.get("acceleration"));
                    currentTrip.setScoreBraking((Double) scoresDil.get("braking"));
                    currentTrip.setScoreTurns((Double) scoresDil.get("smoothness"));
                    // The global score is the sum of the three parts, for example 8.5 + 7.0 + 9.0
                    // = 24.5; the "expert" value becomes the insurance score.
                    double global = currentTrip.getScoreAcceleration() + currentTrip.getScoreBraking() + currentTrip.getScoreTurns();
                    currentTrip.setScoreGlobal(global);

                    currentTrip.setScoreInsurance((Double) scoresDil.get("expert"));
                }

                if (entry.getKey().equalsIgnoreCase("score_type")) {
                    currentTrip.setScoreType((String) entry.getValue());
                }

                //GET TOTAL DISTANCE
                if (entry.getKey().equalsIgnoreCase("trip_info")) {
                    LinkedHashMap trip_info = (LinkedHashMap) entry.getValue();
                    // The length is multiplied by 1000, so a length of 12.4 is stored as 12400.0.
                    currentTrip.setTotalDistance((Double) trip_info.get("length") * 1000);
                    Object duration = trip_info.get("duration");
                    // Duration may arrive as Integer or Long; an Integer is widened so both reach
                    // setTime as a long.
                    if (duration instanceof Integer) {
                        currentTrip.setTime(((Integer) trip_info.get("duration")).longValue());
                    } else {
                        currentTrip.setTime((Long) trip_info.get("duration"));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Debugger.error(TAG, "error parsing DIL result", e);
            // Any failed cast or null value stops parsing; fields set before the failure stay on
            // the trip, and after tracking stops the trip is reported as an unknown error.
            if (!isRunning) {
                FinishTripProcess.getFinishTripInstance().onUnknownError(currentTrip);
                UtilsFile.addTextToFinishTripProcessLogFile("DilManager - Error parsing - Unknown error");
                currentTrip = null;
            }
        }

        return currentTrip;

    }

    /**
     * Keeps the same status handling as the real parser but replaces the scores, distance,
     * insurance score and score type with fixed values. Unlike getRealFinalTrip, it does not write
     * the isRunning field.
     */
    private Trip getSimulatedFinalTrip(Map<String, Object> fetchResult, Trip trip, boolean isRunning) {
        try {
            currentTrip = trip;
            Map<String, Object> tripResult = fetchResult;

            for (Map.Entry<String, Object> entry : tripResult.entrySet()) {

                //CHECK ERRORS
                if (entry.getKey().equalsIgnoreCase(TYPE_STATUS)) {
                    if (entry.getValue().equals(VALUE_TRIP_NOT_FOUND)) {
                        Debugger.debug(TAG, "onTripNotFound");
                        if (!isRunning) {
                            FinishTripProcess.getFinishTripInstance().onTripNotFound(currentTrip);
                            currentTrip = null;
                        }
                        break;
                    } else if (entry.getValue().equals(VALUE_TRIP_TOO_SHORT)) {
                        Debugger.debug(TAG, "onTripTooShort");
                        if (!isRunning) {
                            FinishTripProcess.getFinishTripInstance().onTripTooShort(currentTrip);
                            currentTrip = null;
                        }
                        break;
                    } else if (entry.getValue().equals(VALUE_TRIP_INVALID)) {
                        Debugger.debug(TAG, "onTripInvalid");
                        if (!isRunning) {
                            FinishTripProcess.getFinishTripInstance().onTripInvalid(currentTrip);
                            currentTrip = null;
                        }
                        break;
                    } else if (!entry.getValue().equals(VALUE_TRIP_OK)) {
                        Debugger.debug(TAG, "onTripUnknownError");
                        if (!isRunning) {
                            FinishTripProcess.getFinishTripInstance().onUnknownError(currentTrip);
                            currentTrip = null;
                        }
                        break;
                    }
                }

                //TRIP ID
                if (entry.getKey().equalsIgnoreCase("trip_id")) {
                    String dilId = (String) entry.getValue();
                    currentTrip.setIdDIL(dilId);
                }

                //END DATE (FINISH)
                if (entry.getKey().equalsIgnoreCase("end_time")) {
                    currentTrip.setEndDate(new Date((Long) entry.getValue()));
                }

                //SET INSURANCE FOR DEBUG
                currentTrip.setScoreInsurance(97.0);

                //START DATE (START)
                if (entry.getKey().equalsIgnoreCase("start_time")) {
                }

                //GET SCORES DIL
                if (entry.getKey().equalsIgnoreCase("scores_dil")) {
                    LinkedHashMap scoresDil = (LinkedHashMap) entry.getValue();
                    currentTrip.setScoreAcceleration(10d);
                    currentTrip.setScoreBraking(11d);
                    currentTrip.setScoreTurns(15d);
                    // With the fixed parts, the global score is 10 + 11 + 15 = 36.
                    double global = currentTrip.getScoreAcceleration() + currentTrip.getScoreBraking() + currentTrip.getScoreTurns();
                    currentTrip.setScoreGlobal(global);

                    //CHANGE INSURANCE
                    currentTrip.setScoreInsurance(98.0);
                }

                //MOCK SCORE TYPE
                if (entry.getKey().equalsIgnoreCase("score_type")) {
                    currentTrip.setScoreType((String) entry.getValue());
                    // The score type from the map is always overwritten with "temporary".
                    currentTrip.setScoreType("temporary");
                }

                //GET TOTAL DISTANCE
                if (entry.getKey().equalsIgnoreCase("trip_info")) {
                    LinkedHashMap trip_info = (LinkedHashMap) entry.getValue();
                    // Distance is fixed at 11300.0 whatever the map holds; only the duration is
                    // read from trip_info.
                    currentTrip.setTotalDistance(11.3d * 1000d);
                    Object duration = trip_info.get("duration");
                    if (duration instanceof Integer) {
                        currentTrip.setTime(((Integer) trip_info.get("duration")).longValue());
                    } else {
                        currentTrip.setTime((Long) trip_info.get("duration"));
                    }
                }
            }

            if (currentTrip != null) {
                Debugger.debug(TAG, "Actualizamos current trip con puntos ---> " + currentTrip.getScoreGlobal());
                Debugger.debug(TAG, "****************************");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Debugger.error(TAG, "error parsing DIL result", e);
            if (!isRunning) {
                FinishTripProcess.getFinishTripInstance().onUnknownError(currentTrip);
                currentTrip = null;
            }
        }

        return currentTrip;
    }

    /**
     * Fetches a score for an already stored trip, and only when the recorder is not recording. It
     * uses its own delegate, so the manager's onSuccess and onError are not involved.
     */
    public void fetchScoreControlledTrip(final Trip trip, final FinishTripProcess.CallbackTripProcess tripProcessListener) {
        if (!DilDrivingService.isRecording) {
            //FETCH SCORE DIL WITH CALLBACK
            Debugger.debug("DilManager", "*********************");
            Debugger.debug("DilManager", "Fetch score from trip ---> " + trip.getId() + " ;;; DIL ID: " + trip.getIdDIL());
            DataHandler.RequestCompletionDelegate delegate = new DataHandler.RequestCompletionDelegate() {

                @Override
                public void onSuccess(Map<String, Object> fetchResult) {
                    Debugger.debug("DilManager", "Receiving information SUCCESS --> " + trip.getId() + " ;;; DIL ID: " + trip.getIdDIL());
                    UtilsFile.addTextToFinishTripProcessLogFile("Receiving information SUCCESS --> " + trip.getId() + " ;;; DIL ID: " + trip.getIdDIL());
                    // The parsers also assign trip to currentTrip as a side effect, so the
                    // manager's currentTrip and isRunning are restored afterwards.
                    Trip activeTrip = currentTrip;
                    boolean activeRunning = isRunning;
                    // Passing false means an error status is reported to FinishTripProcess at once
                    // and null comes back, so nothing is saved below.
                    Trip pending_trip = getFinalTrip(fetchResult, trip, false);
                    currentTrip = activeTrip;
                    isRunning = activeRunning;
                    if (pending_trip != null) {
                        Debugger.debug("DilManager", "Trip analyzed saving trip...");
                        UtilsFile.addTextToFinishTripProcessLogFile("Trip analyzed saving trip...");
                        EventsManager.getInstance().saveEventsFromTrip(trip, fetchResult);
                        FinishTripProcess.getFinishTripInstance().saveTrip(pending_trip, tripProcessListener);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                }
            };
            // Uses the trip's own SDK id rather than getCurrentDilID.
            mDataHandler.fetchScore(trip.getIdDIL(), delegate);

        }
    }

    public void setCurrentTrip(Trip currentTrip) {
        this.currentTrip = currentTrip;
    }

    /**
     * Methods for AutoDetection methods
     */
    public void registerListener(AutoMode.TrackingListener trackingListener) {
        if (mDataHandler != null) {
            Debugger.debug(TAG, "-- new listener added --");
            // The AutoMode service is looked up with the application context on each call, and
            // only while the SDK is enabled.
            AutoMode.getService(Application.getContext()).addTrackingListener(trackingListener);
        }
    }

    public void unRegisterListener(AutoMode.TrackingListener trackingListener) {
        if (mDataHandler != null) {
            Debugger.debug(TAG, "-- listener removed --");
            AutoMode.getService(Application.getContext()).removeTrackingListener(trackingListener);
        }
    }

    public void startDetection() {
        if (mDataHandler != null) {
            Debugger.debug(TAG, "** Start detection **");
            AutoMode.getService(Application.getContext()).addServiceStatusListener(this);
            // Registers this manager for status changes before starting sticky auto-detection.
            AutoMode.getService(Application.getContext()).startAutoModeSticky();
        }
    }

    public void stopDetection() {
        if (mDataHandler != null) {
            Debugger.debug(TAG, "** Stop detection **");
            // Registers this manager as status listener before stopping, as startDetection does
            // before starting.
            AutoMode.getService(Application.getContext()).addServiceStatusListener(this);
            AutoMode.getService(Application.getContext()).stopAutoMode();
        }
    }

    @Override
    public void autoModeServiceStatus(AutoMode.ServiceStatus serviceStatus) {
        // Status changes are only logged.
        Debugger.debug(TAG, "-- STATUS: " + serviceStatus + " --");
    }


    private void timerDelayForFinalScore(final Trip trip) {
        // The no-argument Handler binds to the calling thread's Looper, so stopTracking must run
        // on a thread that has one or construction throws.
        calculatingScoresHandler = new Handler();
        calculatingScoresRunnable = new Runnable() {
            @Override
            public void run() {
                Debugger.debug(TAG, "TIMEOUT REACHED!! --> SHOWING TEMPORAL SCORE");
                // On timeout, tracking is marked stopped before fetching, so the result takes
                // onSuccess's final-save path. fetchScore(trip) also clears eventsListener, so the
                // result goes to saveTrip.
                isRunning = false;
                if (trip != null) {
                    fetchScore(trip);
                }

            }
        };
        calculatingScoresHandler.postDelayed(calculatingScoresRunnable, MAX_TIME_GET_SCORE);
    }

    private void cancelDelayTimerForFinalScore() {
        if (calculatingScoresHandler != null && calculatingScoresRunnable != null) {
            // Removes only the most recently posted timeout, because each call to
            // timerDelayForFinalScore replaces both fields.
            calculatingScoresHandler.removeCallbacks(calculatingScoresRunnable);
        }
    }

    private void timerEnsureIsCancelled() {
        try {
            // Uses the calling thread's Looper when there is one and falls back to the main Looper
            // otherwise, so cancelTracking works from threads without a Looper.
            isCanceledHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            isCanceledRunnable = new Runnable() {
                @Override
                public void run() {
                    Debugger.debug(TAG, "TIMEOUT CANCELATION REACHED!! --> default value isCanceled = false");
                    // Clears the flag after 30 seconds so that a later trip's final score is not
                    // dropped when the canceled trip's callback never arrives.
                    isCanceled = false;
                }
            };
            isCanceledHandler.postDelayed(isCanceledRunnable, MAX_TIME_GET_SCORE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelDelayTimerEnsureIsCancelled() {
        if (isCanceledHandler != null && isCanceledRunnable != null) {
            isCanceledHandler.removeCallbacks(isCanceledRunnable);
        }
    }

    @Override
    public void onLoginChanged(boolean isUserLogged) {
        //update user id
        setUserId(getUserId());
    }

    public void sendFeedback(final AlepService.Action alepAction, final Trip trip) {
        Debugger.debug(TAG, "Sending action --> " + alepAction.toString()
                + " with eventId: " + trip.getEventId()
                + "and TripId: " + trip.getId());
        // Sends the feedback action for the trip's event id. On success, not_useful sets status 2,
        // useful sets 1 and share sets the separate share status to 3; any other action saves the
        // trip unchanged, and errors leave the trip untouched.
        AlepService.sendAction(alepAction, trip.getEventId(), new AlepService.RequestCompletionDelegate() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                Debugger.debug(TAG, "Feedback SENT!");
                if (alepAction == AlepService.Action.not_useful) {
                    trip.setFeedBackStatus(2);
                } else if (alepAction == AlepService.Action.useful) {
                    trip.setFeedBackStatus(1);
                } else if (alepAction == AlepService.Action.share) {
                    trip.setFeedBackStatusShare(3);
                }
                Persistence.saveTrip(trip);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

}
