package com.dalnetix.dil.tex.sdk;

import android.content.Context;

import com.dalnetix.dil.tex.sdk.core.TrackingManager;
import com.dalnetix.dil.tex.sdk.core.model.Event;

import java.util.Locale;
import java.util.Map;

/**
 * @brief The DataHandler is the main class for interacting with TEX. It exposes some methods for requesting
 * information from TEX, or for triggering action on TEX, such as starting a trip recording.
 */
public abstract class DataHandler {

    /**
     * Delegate for notifying the application of the success or failure when requesting data from TEX such as the score,
     * the routes, etc.
     */
    public interface RequestCompletionDelegate {
        /**
         * Method for receiving the request data.
         * @param responseObject The response decoded as a map.
         */
        void onSuccess(Map<String, Object> responseObject);

        /**
         * Method called when the request has failed.
         * @param throwable an exception object with more information about the origin of the failure
         */
        void onError(Throwable throwable);
    }

    /**
     * Delegate for notifying the application of important TEX events such as the start/stop of the trip recording, or
     * the finalization of a score.
     */
    public interface DataHandlerDelegate {
        /**
         * Method called when the trip recording is started or stopped.
         * @param tracking true if TEX has started to record a trip, false if it has stopped recording
         */
        void onTracking(boolean tracking);

        /**
         * Called when TEX has computed a final score.
         * @param scoreId the id corresponding to the score
         * @param scoreData the score data
         */
        void onFinalScoreComputed(String scoreId, Map<String, Object> scoreData);

        /**
         * Called when TEX detects an event.
         * @param event the detected event
         */
        void onEventDetected(Event event);
    }

    /**
     * Holds the single TrackingManager handed out by getService. It is private and assigned only
     * in getService, so once set it is never replaced or cleared for the life of the process.
     */
    private static DataHandler sInstance;

    /**
     * @brief Returns an instance of DataHandler, common to all callers.
     *
     * The instance is lazily constructed and is always the same. It is built with the application context of the
     * given context.
     * @param context the context used to retrieve the application context
     * @return the singleton instance of DataHandler
     */
    public static synchronized DataHandler getService(Context context) {
        // The check and assignment run under the class lock, since the method is static
        // synchronized. Concurrent first calls from different threads therefore build only one
        // TrackingManager. Later calls return the existing instance and ignore their context
        // argument, so a different context passed afterwards has no effect.
        if (sInstance == null) {
            // The application context is stored instead of the caller's context so that the
            // long-lived singleton does not keep an Activity or Service alive after it is
            // destroyed. A null context throws NullPointerException here, but only on the first
            // call. Once the instance exists, the context is never dereferenced again.
            sInstance = new TrackingManager(context.getApplicationContext());
        }
        // Every caller gets the same TrackingManager, typed as DataHandler. Settings made through
        // one caller, such as the user id, thresholds or capture rates, are therefore applied to
        // the object that every other caller uses too.
        return sInstance;
    }

    /**
     * @brief Sets the DataHandlerDelegate for notifying the app of important TEX events.
     * @param dataHandlerDelegate the new DataHandlerDelegate
     */
    public abstract void setDelegate(DataHandlerDelegate dataHandlerDelegate);

    /**
     * @brief Uploads the content of the data buffer to the backend.
     */
    public abstract void uploadBuffer();

    /**
     * @brief Sets the app name.
     * @param name the app name
     */
    public abstract void setAppName(String name);

    /**
     * @brief Sets the user id.
     * @param userId a string unique to each user
     */
    public abstract void setUserId(String userId);

    /**
     * @brief Sets an authentication token.
     * @param authToken the authentication token
     */
    public abstract void setAuthenticationToken(String authToken);

    /**
     * @brief Sets the thresholds associated with the speed breakpoints (in m/s).
     *
     * @param thresholds Array of breakpoint thresholds in m/s
     */
    public abstract void setSpeedEventThresholds(float[] thresholds);


    /**
     * @brief Sets the maximum number of data points to save in the data buffer.
     * @param nbDataPoint the new maximal data points count
     */
    public abstract void setMaxDataPoints(int nbDataPoint);

    /**
     * @brief Sets the minimum number of data points to always save in the data buffer.
     * @param nbDataPoint the new minimum data points count
     */
    public abstract void setMinDataPoints(int nbDataPoint);

    /**
     * @brief Sets the normal data capture rate (in ms) for the sensors and location.
     *
     * @param captureRateInMs the new capture rate
     */
    public abstract void setNormalCaptureRate(int captureRateInMs);

    /**
     * @brief Sets the stressed data capture rate (in ms) for the sensors and location.
     *
     * @param captureRateInMs the new capture rate
     */
    public abstract void setStressedCaptureRate(int captureRateInMs);

    /**
     * @brief Sets the linear acceleration event threshold (in m/s^2)
     * @param thresholdInMs2 the new threshold
     */
    public abstract void setAccelerationEventThreshold(float thresholdInMs2);

    /**
     * @brief Sets the rotation event threshold (in deg/s)
     * @param thresholdInDegPerS the new threshold
     */
    public abstract void setRotationEventThreshold(float thresholdInDegPerS);


    /**
     * @brief Forces the collection of event-related data.
     */
    public abstract void triggerEvent();

    /**
     * @brief Sets the locale used in requests to TEX.
     * @param locale the new locale
     */
    public abstract void setLocale(Locale locale);

    /**
     * @brief Fetch the score for a given period of time.
     * <p>
     * The result is returned through the given delegate, either as a map on success or as an error on failure.
     *
     * @param url      the URL corresponding to the period over which the score is requested
     * @param delegate delegate used for returning the result
     */
    public abstract void fetchScore(String url, RequestCompletionDelegate delegate);

    /**
     * @brief Fetch the score for the test period (aka the dummy period).
     *
     * @param url the url corresponding to the period over which the score is requested
     * @param delegate result delegate for returning the result
     */
    public abstract void fetchScoreDummy(String url, RequestCompletionDelegate delegate);

    /**
     * @brief Fetches the routes.
     * @param delegate delegate for sending the request result back to the application
     */
    public abstract void fetchRoutes(RequestCompletionDelegate delegate);

    /**
     * @brief Returns the current locale used for requests sent to TEX backend.
     * @return the current locale
     */
    public abstract Locale getLocale();

    /**
     * @brief Returns whether TEX is currently tracking the trip.
     * @return true if a trip is being recorded, false otherwise
     */
    public abstract boolean isTracking();

    /**
     * @brief Returns the id of the current ongoing trip.
     * @return the current trip id
     */
    public abstract String getCurrentTripId();

    /**
     * @brief Starts the tracking of the trip.
     * @return the trip id corresponding to the trip
     */
    public abstract String startTracking();

    /**
     * @brief Starts the tracking of the trip.
     * @param uploadBuffer true if buffered data needs to be uploaded when tracking starts
     * @return the trip id corresponding to the trip
     */
    public abstract String startTracking(boolean uploadBuffer);

    /**
     * @brief Stops tracking the current trip, if there is one being recorded.
     */
    public abstract void stopTracking();

    /**
     * @brief Stops tracking the current trip, if there is one being recorded.
     * @param uploadTripData true if the current trip should be uploaded immediately after tracking is stopped.
     */
    public abstract void stopTracking(boolean uploadTripData);

    /**
     * @brief Returns the distance covered by the current trip.
     * @return the distance covered by the current trip
     */
    public abstract int getCurrentTripDistance();


}
