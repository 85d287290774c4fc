/*
 * Broadcast receiver that, once a driving service is attached with setService, reacts to each
 * broadcast by reading the current battery state. For a logged-in user with auto-start enabled and
 * no active service, it shows a toast saying whether the battery allows the service. Charging or a
 * level of at least the threshold constant gives "enabled"; otherwise it gives "disabled". Besides
 * logging, showing the toast is all the shown code does.
 */
package com.dalnetix.drivesmart.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.recorder.RecorderManager;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.security.Debugger;

public class BatteryManager extends BroadcastReceiver {
	
	/**
	 * A missing level reads as -1, which is below the threshold, so it counts as low unless the
	 * device is charging.
	 */
	private static final int DEFAULT_BATTERY_LEVEL = -1;
    /**
     * Stays null until setService; while it is null, onReceive does nothing.
     */
    private DilDrivingService drivingService;

	
	public void setService (DilDrivingService service) {
		this.drivingService = service;
	}
	
	public BatteryManager() {
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (drivingService != null) {

			// Passing a null receiver returns the last sticky battery-changed intent without
			// registering anything.
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			int status = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
			// A full battery is treated the same as charging.
			boolean isCharging = status == android.os.BatteryManager.BATTERY_STATUS_CHARGING || status == android.os.BatteryManager.BATTERY_STATUS_FULL;
			
			boolean mustBeStarted = RecorderManager.getRecorderManager().isAutoStartEnabled();
			int level = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, DEFAULT_BATTERY_LEVEL);
	        
	        Debugger.debug("battery", "mustBeStarted --> "+mustBeStarted
	        						+ " ; level --> " + level
	        						+ " ; isServiceActive --> " + DilDrivingService.isServiceActive
	        						+ " ; isRecording --> " + DilDrivingService.isRecording
	        						+ " ; isCharging --> " + isCharging);
	        
	        // The if/else below has no braces but belongs entirely to this condition, so no toast
	        // shows while the service is already active.
	        if (LoginManager.isUserLogged() && mustBeStarted && !DilDrivingService.isServiceActive)
				if (isCharging || level >= Constants.BATTERY_MINIMUM_DISABLE_AUTO_DRIVING) {
					Toast.makeText(context, "** SERVICE ENABLED **", Toast.LENGTH_SHORT).show();
	
				} else if (!isCharging && level < Constants.BATTERY_MINIMUM_DISABLE_AUTO_DRIVING){
					Toast.makeText(context, "-- SERVICE DISABLED --", Toast.LENGTH_SHORT).show();
				}
		} // end if
	}	
	
}
