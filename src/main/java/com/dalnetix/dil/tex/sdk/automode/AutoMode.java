package com.dalnetix.dil.tex.sdk.automode;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dalnetix.dil.tex.sdk.DataHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief Automatic trip detection. While it runs, it watches the GPS speed: a drive starts the
 * tracking of a trip through the DataHandler, and a long enough stop ends the trip it started.
 */
public class AutoMode {

    /**
     * Listener told when AutoMode starts or stops the tracking of a trip.
     */
    public interface TrackingListener {
        /**
         * Called when a drive was detected and the tracking of its trip started.
         */
        void didStartTracking();

        /**
         * Called when the end of the drive was detected and the tracking of its trip stopped.
         */
        void didStopTracking();
    }

    /**
     * Listener told when the detection starts or stops.
     */
    public interface ServiceStatusListener {
        /**
         * @param serviceStatus the new status of the detection
         */
        void autoModeServiceStatus(ServiceStatus serviceStatus);
    }

    /**
     * Status of the detection.
     */
    public enum ServiceStatus {
        STARTED,
        STOPPED
    }

    private static final Logger mLogger = LoggerFactory.getLogger(AutoMode.class);

    /**
     * m/s (about 20 km/h). A fix at this speed or faster starts a trip.
     */
    static final float START_SPEED = 5.5f;
    /**
     * m/s (about 5 km/h). Fixes below this speed count as stopped.
     */
    static final float STOP_SPEED = 1.4f;
    /**
     * Milliseconds of fixes below STOP_SPEED, measured on the fix times, that end the trip.
     */
    static final long STOP_DELAY = 180000; // 3 minutes
    /**
     * Milliseconds between two location updates.
     */
    private static final long LOCATION_INTERVAL = 1000;

    private static AutoMode sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final List<TrackingListener> mTrackingListeners = new ArrayList<TrackingListener>();
    private final List<ServiceStatusListener> mServiceStatusListeners = new ArrayList<ServiceStatusListener>();
    private boolean mRunning = false;
    /**
     * True while the trip being tracked is one that AutoMode started.
     */
    private boolean mAutoTracking = false;
    /**
     * Time of the first fix of the current stop, -1 while moving.
     */
    private long mStoppedSince = -1;

    /**
     * @brief Returns the instance of AutoMode, common to all callers, built with the application
     * context of the first given context.
     * @param context the context used to retrieve the application context
     * @return the singleton instance of AutoMode
     */
    public static synchronized AutoMode getService(Context context) {
        if (sInstance == null) {
            sInstance = new AutoMode(context.getApplicationContext());
        }
        return sInstance;
    }

    private AutoMode(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @brief Adds a listener of the trips that AutoMode starts and stops. A listener is added
     * only once.
     */
    public void addTrackingListener(TrackingListener listener) {
        if (!mTrackingListeners.contains(listener)) {
            mTrackingListeners.add(listener);
        }
    }

    public void removeTrackingListener(TrackingListener listener) {
        mTrackingListeners.remove(listener);
    }

    /**
     * @brief Adds a listener of the detection status. A listener is added only once.
     */
    public void addServiceStatusListener(ServiceStatusListener listener) {
        if (!mServiceStatusListeners.contains(listener)) {
            mServiceStatusListeners.add(listener);
        }
    }

    /**
     * @brief Starts the detection, which keeps running from trip to trip until stopAutoMode.
     */
    public void startAutoModeSticky() {
        mLogger.trace("startAutoModeSticky() called");

        if (!mRunning) {
            mRunning = true;
            mStoppedSince = -1;
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, 0,
                    mLocationListener, Looper.getMainLooper());
        }
        notifyStatus(ServiceStatus.STARTED);
    }

    /**
     * @brief Stops the detection. A trip that AutoMode started goes on, and is no longer stopped by
     * AutoMode.
     */
    public void stopAutoMode() {
        mLogger.trace("stopAutoMode() called");

        if (mRunning) {
            mRunning = false;
            mLocationManager.removeUpdates(mLocationListener);
        }
        mAutoTracking = false;
        mStoppedSince = -1;
        notifyStatus(ServiceStatus.STOPPED);
    }

    private void onLocation(Location location) {
        DataHandler dataHandler = DataHandler.getService(mContext);

        // A trip stopped by the app is no longer AutoMode's.
        if (mAutoTracking && !dataHandler.isTracking()) {
            mAutoTracking = false;
        }

        if (!mAutoTracking) {
            // A trip that the app started itself is left alone.
            if (!dataHandler.isTracking() && location.getSpeed() >= START_SPEED) {
                mLogger.debug("Drive detected at {} m/s, starting a trip", location.getSpeed());
                mAutoTracking = true;
                mStoppedSince = -1;
                dataHandler.startTracking(true);
                // Listeners may stop the detection or remove themselves while being told.
                for (TrackingListener listener : new ArrayList<TrackingListener>(mTrackingListeners)) {
                    listener.didStartTracking();
                }
            }
        } else if (location.getSpeed() >= STOP_SPEED) {
            mStoppedSince = -1;
        } else if (mStoppedSince < 0) {
            mStoppedSince = location.getTime();
        } else if (location.getTime() - mStoppedSince >= STOP_DELAY) {
            mLogger.debug("End of drive detected, stopping the trip");
            mAutoTracking = false;
            mStoppedSince = -1;
            dataHandler.stopTracking(true);
            for (TrackingListener listener : new ArrayList<TrackingListener>(mTrackingListeners)) {
                listener.didStopTracking();
            }
        }
    }

    private void notifyStatus(ServiceStatus status) {
        for (ServiceStatusListener listener : new ArrayList<ServiceStatusListener>(mServiceStatusListeners)) {
            listener.autoModeServiceStatus(status);
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
