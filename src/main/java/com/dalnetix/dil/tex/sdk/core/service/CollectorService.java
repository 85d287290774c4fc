/*
 * Each start intent goes through handleAction, which holds the trip state (mTracking, mTripId) and
 * the tunable rates and thresholds. The first START_TRACKING registers the GPS, sensor and battery
 * listeners, and the matching STOP_TRACKING removes them. Every callback returns at once while no
 * trip is tracked. Each kept reading is written by store as a reading row followed by its
 * ProcessingQueue entry. A detected event opens the stressed window shared by all three capture
 * throttles and is broadcast as the ordinal of the Event.
 */
package com.dalnetix.dil.tex.sdk.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.dil.tex.sdk.core.model.FixBattery;
import com.dalnetix.dil.tex.sdk.core.model.FixLocation;
import com.dalnetix.dil.tex.sdk.core.model.FixMotionComponent;
import com.dalnetix.dil.tex.sdk.core.model.FixTriggeredEvent;
import com.dalnetix.dil.tex.sdk.core.model.ProcessingQueue;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.dil.tex.sdk.core.util.ServiceMessager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records the readings of the trip being tracked: location, motion (linear acceleration and
 * rotation) and battery, each as a Fix row with its upload queue entry in the buffer database.
 * Readings are kept at the normal capture rate, and at the stressed rate for a while after an
 * event is detected. Detected events are told to TrackingManager through RETURN_EVENT.
 */
public class CollectorService extends AxaService implements LocationListener, SensorEventListener {

	public static final String TRIP_ID = "com.dalnetix.dil.tex.sdk.TRIP_ID";
	public static final String IS_AUTOMODE = "com.dalnetix.dil.tex.sdk.IS_AUTOMODE";
	public static final String STRESSED_CAPTURE_RATE = "com.dalnetix.dil.tex.sdk.STRESSED_CAPTURE_RATE";
	public static final String NORMAL_CAPTURE_RATE = "com.dalnetix.dil.tex.sdk.NORMAL_CAPTURE_RATE";
	public static final String ACCELERATION_THRESHOLD = "com.dalnetix.dil.tex.sdk.ACCELERATION_THRESHOLD";
	public static final String ROTATION_THRESHOLD = "com.dalnetix.dil.tex.sdk.ROTATION_THRESHOLD";
	public static final String SPEED_THRESHOLDS = "com.dalnetix.dil.tex.sdk.SPEED_THRESHOLDS";

	// Service-specific intents
	public static final String SERVICE_GET_STATUS = "com.dalnetix.dil.tex.sdk.GET_STATUS";
	public static final String SERVICE_START_TRACKING = "com.dalnetix.dil.tex.sdk.START_TRACKING";
	public static final String SERVICE_STOP_TRACKING = "com.dalnetix.dil.tex.sdk.STOP_TRACKING";
	public static final String SERVICE_SET_STRESSED_CAPTURE_RATE = "com.dalnetix.dil.tex.sdk.SET_STRESSED_CAPTURE_RATE";
	public static final String SERVICE_SET_NORMAL_CAPTURE_RATE = "com.dalnetix.dil.tex.sdk.SET_NORMAL_CAPTURE_RATE";
	public static final String SERVICE_SET_ACCELERATION_THRESHOLD = "com.dalnetix.dil.tex.sdk.SET_ACCELERATION_THRESHOLD";
	public static final String SERVICE_SET_ROTATION_THRESHOLD = "com.dalnetix.dil.tex.sdk.SET_ROTATION_THRESHOLD";
	public static final String SERVICE_SET_SPEED_THRESHOLDS = "com.dalnetix.dil.tex.sdk.SET_SPEED_THRESHOLDS";
	public static final String SERVICE_UPLOAD_BUFFER = "com.dalnetix.dil.tex.sdk.UPLOAD_BUFFER";
	public static final String SERVICE_TRIGGER_EVENT = "com.dalnetix.dil.tex.sdk.TRIGGER_EVENT";

	// Local broadcasts read by TrackingManager: the status answers under the GET_STATUS action
	public static final String ACTION_RETURN_EVENT = "com.dalnetix.dil.tex.sdk.RETURN_EVENT";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_TRIP_ID = "tripId";

	// Logging object
	private final static Logger mLogger = LoggerFactory.getLogger(CollectorService.class);

	private static final int DEFAULT_NORMAL_CAPTURE_RATE = 1000;
	private static final int DEFAULT_STRESSED_CAPTURE_RATE = 100;
	// How long the stressed rate lasts after an event, in ms
	private static final int STRESSED_DURATION = 10000;
	private static final float DEFAULT_ACCELERATION_THRESHOLD = 3f;
	private static final float DEFAULT_ROTATION_THRESHOLD = 45f;
	// 50, 90 and 130 km/h
	private static final float[] DEFAULT_SPEED_THRESHOLDS = {13.89f, 25f, 36.11f};

	private static final String SENSOR_ACCELERATION = "acceleration";
	private static final String SENSOR_ROTATION = "rotation";

	private int mNormalCaptureRate = DEFAULT_NORMAL_CAPTURE_RATE;
	private int mStressedCaptureRate = DEFAULT_STRESSED_CAPTURE_RATE;
	private float mAccelerationThreshold = DEFAULT_ACCELERATION_THRESHOLD;
	private float mRotationThreshold = DEFAULT_ROTATION_THRESHOLD;
	private float[] mSpeedThresholds = DEFAULT_SPEED_THRESHOLDS;

	private boolean mTracking = false;
	private String mTripId = null;
	private long mStressedUntil = 0;
	private long mLastLocationTime = 0;
	private int mSpeedLevel = -1;
	private long mLastAccelerationTime = 0;
	private long mLastRotationTime = 0;
	private boolean mAccelerationAbove = false;
	private boolean mRotationAbove = false;

	private final Random mRandom = new Random();

	private AxaDataSqliteHelper mDatabaseHelper;
	private LocationManager mLocationManager;
	private SensorManager mSensorManager;

	@Override
	public void onCreate() {
		super.onCreate();

		mLogger.trace("onCreate() called");

		mDatabaseHelper = AxaDataSqliteHelper.getInstance(this);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mLogger.trace("onDestroy() called");

		if (mTracking) {
			stopCollecting();
		}
	}

	@Override
	protected void handleAction(String action, Bundle extras) {

		if (SERVICE_GET_STATUS.equals(action)) {

			// The reply is a local broadcast whose action is GET_STATUS itself: the message is
			// "true" or "false", and the trip id is null when no trip is tracked.
			Intent status = new Intent(SERVICE_GET_STATUS);
			status.putExtra(EXTRA_MESSAGE, String.valueOf(mTracking));
			status.putExtra(EXTRA_TRIP_ID, mTripId);
			LocalBroadcastManager.getInstance(this).sendBroadcast(status);

		} else if (SERVICE_START_TRACKING.equals(action)) {

			// START_TRACKING and STOP_TRACKING read their extras without a null check, so both
			// actions must be sent with extras.
			boolean wasTracking = mTracking;
			mTripId = extras.getString(TRIP_ID);
			mTracking = true;
			// Stored after mTripId is set, so the START row carries the new trip id. A START that
			// arrives during a trip moves recording to the new id without registering the
			// listeners a second time.
			storeEvent(Event.START);

			if (!wasTracking) {
				startCollecting();
			}

			if (extras.getBoolean(IS_AUTOMODE)) {
				BroadcastHub.getHub(this).broadcastAutoStart();
			}

		} else if (SERVICE_STOP_TRACKING.equals(action)) {

			if (mTracking) {
				// Written last, so the trip's final packet holds it.
				storeEvent(Event.STOP);
				stopCollecting();
				// mTripId is cleared only after stopCollecting, so the log line there still names
				// the trip.
				mTracking = false;
				mTripId = null;

				if (extras.getBoolean(IS_AUTOMODE)) {
					BroadcastHub.getHub(this).broadcastAutoStop();
				}
			}

		} else if (SERVICE_SET_STRESSED_CAPTURE_RATE.equals(action)) {

			int rate = extras.getInt(STRESSED_CAPTURE_RATE);
			// A zero or negative rate, which is also what a missing extra reads as, leaves the
			// previous rate in place.
			mStressedCaptureRate = rate > 0 ? rate : mStressedCaptureRate;

		} else if (SERVICE_SET_NORMAL_CAPTURE_RATE.equals(action)) {

			int rate = extras.getInt(NORMAL_CAPTURE_RATE);
			mNormalCaptureRate = rate > 0 ? rate : mNormalCaptureRate;

		} else if (SERVICE_SET_ACCELERATION_THRESHOLD.equals(action)) {

			// Bundle.getFloat gives 0 for a missing extra, and the value is taken unchecked.
			mAccelerationThreshold = extras.getFloat(ACCELERATION_THRESHOLD);

		} else if (SERVICE_SET_ROTATION_THRESHOLD.equals(action)) {

			mRotationThreshold = extras.getFloat(ROTATION_THRESHOLD);

		} else if (SERVICE_SET_SPEED_THRESHOLDS.equals(action)) {

			mSpeedThresholds = extras.getFloatArray(SPEED_THRESHOLDS);

		} else if (SERVICE_UPLOAD_BUFFER.equals(action)) {

			// The buffer is the database the uploader reads, so this asks it to flush now.
			ServiceMessager.sendActionToService(this, UploaderService.class, UploaderService.SERVICE_FORCE_FLUSH, null);

		} else if (SERVICE_TRIGGER_EVENT.equals(action)) {

			// A random driving event (not START or STOP), for debug purposes
			if (mTracking) {
				// Picks an ordinal from ACCELERATION onward: with five constants and ACCELERATION
				// at 2, nextInt(3) returns 0 to 2, which gives ordinals 2 to 4 (ACCELERATION,
				// ROTATION or SPEED).
				Event event = Event.values()[Event.ACCELERATION.ordinal() + mRandom.nextInt(Event.values().length - Event.ACCELERATION.ordinal())];
				storeEvent(event);
				detected(event);
			}

		}
	}

	private void startCollecting() {
		mLogger.debug("Start collecting for trip {}", mTripId);

		// Resets the per-trip state. A last location time of 0 means the first fix is always
		// stored, and a speed level of -1 means the first fix only sets the level.
		mStressedUntil = 0;
		mLastLocationTime = 0;
		mSpeedLevel = -1;
		mAccelerationAbove = false;
		mRotationAbove = false;

		// Updates come at least as often as the stressed rate needs; the current rate is applied
		// as they come.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mStressedCaptureRate, 0, this, Looper.getMainLooper());

		Sensor acceleration = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		if (acceleration != null) {
			// SENSOR_DELAY_GAME delivers readings faster than the capture rates. onSensorChanged
			// drops the extra ones. A device without a given sensor simply records nothing from
			// it.
			mSensorManager.registerListener(this, acceleration, SensorManager.SENSOR_DELAY_GAME);
		}
		Sensor rotation = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (rotation != null) {
			mSensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_GAME);
		}

		// The battery state is a sticky broadcast, so the current one arrives at once.
		registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private void stopCollecting() {
		mLogger.debug("Stop collecting for trip {}", mTripId);

		mLocationManager.removeUpdates(this);
		// Removes this listener from both sensors at once.
		mSensorManager.unregisterListener(this);
		unregisterReceiver(mBatteryReceiver);
	}

	/**
	 * The interval between two kept readings of a sensor, in ms.
	 */
	private int currentCaptureRate(long now) {
		// For example, with an event at time t, mStressedUntil is t+10000. A reading at t+4000
		// uses the 100 ms stressed rate, and one at t+12000 uses the 1000 ms normal rate (the
		// default values).
		return now < mStressedUntil ? mStressedCaptureRate : mNormalCaptureRate;
	}

	/**
	 * Switches to the stressed rate and tells TrackingManager about the event.
	 */
	private void detected(Event event) {
		mLogger.debug("Event detected: {}", event);

		// Each new event restarts the window from now instead of adding to the time that is left.
		mStressedUntil = System.currentTimeMillis() + STRESSED_DURATION;

		Intent intent = new Intent(ACTION_RETURN_EVENT);
		// The message is the ordinal as a decimal string, for example "4" for SPEED.
		intent.putExtra(EXTRA_MESSAGE, String.valueOf(event.ordinal()));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (!mTracking) {
			return;
		}

		// Speed level: how many speed thresholds the speed has reached
		int speedLevel = 0;
		// Counts the thresholds the speed has reached. With the defaults, 27 m/s reaches 13.89 and
		// 25 but not 36.11, which gives level 2.
		for (float threshold : mSpeedThresholds) {
			if (location.getSpeed() >= threshold) {
				speedLevel++;
			}
		}
		// Only crossing a threshold upwards is an event; the first fix only sets the level.
		if (mSpeedLevel >= 0 && speedLevel > mSpeedLevel) {
			storeEvent(Event.SPEED);
			detected(Event.SPEED);
		}
		mSpeedLevel = speedLevel;

		// Throttles on the fix times. At the normal rate, a fix 600 ms after the last stored one
		// is dropped. During the stressed window, anything at least 100 ms later is kept.
		if (location.getTime() - mLastLocationTime < currentCaptureRate(System.currentTimeMillis())) {
			return;
		}
		mLastLocationTime = location.getTime();

		FixLocation fix = new FixLocation(mTripId, location);
		try {
			store(mDatabaseHelper.getLocationDao(), fix, new ProcessingQueue(fix));
		} catch (SQLException e) {
			mLogger.warn("SQL Error", e);
		}

		// Only stored fixes are passed on to BroadcastHub.
		BroadcastHub.getHub(this).broadcastSensorLocation(location, mTripId);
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

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (!mTracking) {
			return;
		}

		long now = System.currentTimeMillis();
		int type = sensorEvent.sensor.getType();
		// The magnitude is the length of the three-axis vector. An acceleration of (3, 4, 0) gives
		// 5, which reaches the default threshold of 3. A rotation of 1 rad/s on one axis becomes
		// about 57.3 deg/s, which reaches 45.
		float[] values = new float[3];
		float magnitude = 0;
		for (int i = 0; i < 3; i++) {
			// The gyroscope gives rad/s, the rotation threshold is in deg/s
			values[i] = type == Sensor.TYPE_GYROSCOPE ? (float) Math.toDegrees(sensorEvent.values[i]) : sensorEvent.values[i];
			magnitude += values[i] * values[i];
		}
		magnitude = (float) Math.sqrt(magnitude);

		int eventsMask = 0;
		if (type == Sensor.TYPE_LINEAR_ACCELERATION) {
			boolean above = magnitude >= mAccelerationThreshold;
			if (above) {
				// Sets the bit of the ACCELERATION ordinal (2), so the mask becomes 4. For
				// ROTATION (ordinal 3) it becomes 8.
				eventsMask |= 1 << Event.ACCELERATION.ordinal();
				// Told once when the acceleration goes over the threshold, not for every reading
				if (!mAccelerationAbove) {
					detected(Event.ACCELERATION);
				}
			}
			mAccelerationAbove = above;
			// A reading with an event bit is always stored. Other readings are throttled on the
			// wall clock, separately for each sensor.
			if (eventsMask == 0 && now - mLastAccelerationTime < currentCaptureRate(now)) {
				return;
			}
			mLastAccelerationTime = now;
			storeMotion(SENSOR_ACCELERATION, values, eventsMask);
		} else if (type == Sensor.TYPE_GYROSCOPE) {
			boolean above = magnitude >= mRotationThreshold;
			if (above) {
				eventsMask |= 1 << Event.ROTATION.ordinal();
				if (!mRotationAbove) {
					detected(Event.ROTATION);
				}
			}
			mRotationAbove = above;
			if (eventsMask == 0 && now - mLastRotationTime < currentCaptureRate(now)) {
				return;
			}
			mLastRotationTime = now;
			storeMotion(SENSOR_ROTATION, values, eventsMask);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mTracking) {
				return;
			}

			// The charge is in percent of the scale: a level of 45 on a scale of 50 gives 90. A
			// missing scale counts as 100.
			float level = 100f * intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Tenths of a degree Celsius
			float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
			// EXTRA_PLUGGED is 0 when the device runs on battery, so any plug type counts as
			// charging.
			boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;

			FixBattery fix = new FixBattery(mTripId, level, temperature, charging);
			try {
				store(mDatabaseHelper.getBatteryDao(), fix, new ProcessingQueue(fix));
			} catch (SQLException e) {
				mLogger.warn("SQL Error", e);
			}
		}
	};

	private void storeMotion(String sensor, float[] values, int eventsMask) {
		FixMotionComponent fix = new FixMotionComponent(mTripId, sensor, values, eventsMask);
		try {
			store(mDatabaseHelper.getMotionDao(), fix, new ProcessingQueue(fix));
		} catch (SQLException e) {
			mLogger.warn("SQL Error", e);
		}
	}

	private void storeEvent(Event event) {
		FixTriggeredEvent fix = new FixTriggeredEvent(mTripId, event);
		try {
			store(mDatabaseHelper.getTriggeredDao(), fix, new ProcessingQueue(fix));
		} catch (SQLException e) {
			mLogger.warn("SQL Error", e);
		}
	}

	/**
	 * Writes the reading, then its queue entry, which refers to the reading's new id.
	 */
	private <T> void store(Dao<T, Integer> dao, T fix, ProcessingQueue entry) throws SQLException {
		// OrmLite fills the generated id into fix on create. That is why the queue entry, which
		// refers to fix, has to be created second.
		dao.create(fix);
		mDatabaseHelper.getProcessingQueueDao().create(entry);
	}
}
