/*
 * Keeps the auto-stop delay as a minute count in shared preferences, with 3 as the default, and
 * derives a seconds value and a localized message from it; every getter reads the same key, so a
 * value saved through the setter shows up in all of them.
 */
package com.dalnetix.drivesmart.recorder;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;

public class AutoStopManager {

	public static AutoStopManager instance;
	public static AutoStopManager getInstance(){
		if (instance == null) {
			instance = new AutoStopManager();
		}
		
		return instance;
	}
	
	private static final String KEY_MINUTES_AUTOSTOP = "minutes_autostop";
	
	public int getCurrentMinutesAutostop() {
		return Application.getSharedPreferences().getInt(KEY_MINUTES_AUTOSTOP, 3);
	}
	
	public void setCurrentMinutesAutostop(int minutes) {
		Application.getSharedPreferences().edit().putInt(KEY_MINUTES_AUTOSTOP, minutes).commit();
	}
	
	public int getCurrentSecondsAutostop() {
		// With the default of 3 minutes this returns 180.
		return getCurrentMinutesAutostop()*60;
	}
	
	public String getInfoTextForAutoStop() {
		int minutes = getCurrentMinutesAutostop();
		String str;
		// Only a value of exactly one minute picks the singular string; any other count, zero
		// included, uses the plural one.
		if (minutes == 1) {
			str = Application.getContext().getResources().getString(R.string.driving_autostop_message_one, minutes);
		} else {
			str = Application.getContext().getResources().getString(R.string.driving_autostop_message, minutes);
		}
		return str;
	}
}
