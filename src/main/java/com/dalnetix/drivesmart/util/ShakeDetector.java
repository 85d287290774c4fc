package com.dalnetix.drivesmart.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake of the device. A shake is a reading whose total
 * acceleration exceeds {@link #SHAKE_THRESHOLD_GRAVITY} times the Earth's gravity; the readings of
 * the next {@link #SHAKE_SLOP_TIME_MS} milliseconds belong to the same shake.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/**
	 * Total acceleration, in multiples of g, above which a reading is a shake.
	 */
	public static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;

	/**
	 * Time after a shake during which further readings are not reported.
	 */
	public static final int SHAKE_SLOP_TIME_MS = 500;

	private final OnShakeListener mListener;
	private long mShakeTimestamp = -SHAKE_SLOP_TIME_MS;

	public ShakeDetector(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

		// At rest the total is 1 g, whatever the orientation of the device.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			// Event timestamps are in nanoseconds.
			long now = event.timestamp / 1000000L;
			if (now - mShakeTimestamp < SHAKE_SLOP_TIME_MS) {
				return;
			}
			mShakeTimestamp = now;
			mListener.onShake();
		}
	}
}
