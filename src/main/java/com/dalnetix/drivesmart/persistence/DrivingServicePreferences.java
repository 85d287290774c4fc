/*
 * Stores the on/off flags for automatic start and stop of the driving service, plus a
 * first-automatic-start flag, in a private SharedPreferences file named
 * "DrivingServicePreferences". The first getInstance call creates one shared instance, and every
 * later call replaces the stored Context. The resource flag is_start_automatically_enabled is read
 * once in the constructor. It gates both writing the auto-start flag and the first-time check. All
 * writes go through one shared editor and are committed synchronously.
 */
package com.dalnetix.drivesmart.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetix.drivesmart.de.R;

public class DrivingServicePreferences {

	public static final String KEY_START_SERVICE_RUNNING = "is_start_service_running";

	public static final String KEY_STOP_SERVICE_RUNNING = "is_stop_service_running";
	
	public static boolean DEFAULT_START_SERVICE_VALUE = false;
	
	public static final boolean DEFAULT_STOP_SERVICE_VALUE = false;
	
	public static final String KEY_IS_FIRST_TIME_AUTOMATIC_START = "is_first_time_automatic_start";
	
	private static Context context;
	
	private static SharedPreferences drivingServicePreferences;
	
	private static SharedPreferences.Editor editor;
	
	private static DrivingServicePreferences instance;
	
	/**
	 * Set only in the constructor, so it keeps the resource value read when the single instance
	 * was built.
	 */
	private boolean isStartFunctionallityActivated = false;
	
	/**
	 * Needs the static context to be set already, which getInstance does before it constructs.
	 */
	private DrivingServicePreferences () {
		isStartFunctionallityActivated = context.getResources().getBoolean(R.bool.is_start_automatically_enabled);
		drivingServicePreferences = context.getSharedPreferences("DrivingServicePreferences", Context.MODE_PRIVATE);
		editor = drivingServicePreferences.edit();
	}
	
	public static DrivingServicePreferences getInstance(Context _context) {
		// Assigned before the null check because the constructor reads it on first creation.
		context = _context;
		if (instance == null) {
			instance = new DrivingServicePreferences();
		}
		return instance;
	}
	
	public boolean isAutoStartEnabled() {
		return drivingServicePreferences.getBoolean(KEY_START_SERVICE_RUNNING, DEFAULT_START_SERVICE_VALUE);
	}
	
	public void enableAutoStart(boolean isEnabled) {
		// With the feature resource off, the call does nothing, so isAutoStartEnabled keeps
		// returning the stored value or the false default.
		if (isStartFunctionallityActivated == true) {
			editor.putBoolean(KEY_START_SERVICE_RUNNING, isEnabled);
			editor.commit();
		}
	}
	
	public boolean isAutoStopEnabled() {
		return drivingServicePreferences.getBoolean(KEY_STOP_SERVICE_RUNNING, DEFAULT_STOP_SERVICE_VALUE);
	}
	
	public void enableAutoStop(boolean isEnabled) {
		editor.putBoolean(KEY_STOP_SERVICE_RUNNING, isEnabled);
		editor.commit();
	}

	/**
	 * True only when both resource flags are true and the key is unset (default true) or stored as
	 * true; with start disabled it is false whatever is stored.
	 */
	public boolean isFirstTimeAutomaticStart() {
		boolean result = false;
		if (isStartFunctionallityActivated && context.getResources().getBoolean(R.bool.is_finish_start_service_message_enabled)) {
			result = drivingServicePreferences.getBoolean(KEY_IS_FIRST_TIME_AUTOMATIC_START, true);
		}
		return result;
	}
	
	public void setFirstTimeAutomaticStart(boolean firstTimeAutomaticStart) {
		editor.putBoolean(KEY_IS_FIRST_TIME_AUTOMATIC_START, firstTimeAutomaticStart);
		editor.commit();
	}
	
}
