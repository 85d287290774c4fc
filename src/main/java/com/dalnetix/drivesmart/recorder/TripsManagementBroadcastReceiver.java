/*
 * Handles a broadcast that carries a trip id. When nothing is recording, it loads that trip from
 * Persistence and asks DilManager to fetch its score.
 */
package com.dalnetix.drivesmart.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.security.Debugger;

public class TripsManagementBroadcastReceiver extends BroadcastReceiver {

	public static final String TAG = "TripsManagementBroadcastReceiver";
	public static final String KEY_TRIP_ID = "trip_id";

    public static final int ALARM_DURATION_MINUTES = 1;


	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		// getLong returns 0 when the key is absent. The check below skips any id of 0 or less.
		long pending_trip_id = extras.getLong(KEY_TRIP_ID);

		Debugger.debug(TAG, "TripsManagementBroadcastReceiver con ID de trip --> " + pending_trip_id);

		// Nothing is fetched while DilDrivingService is recording.
		if(pending_trip_id > 0 && !DilDrivingService.isRecording){
			Trip last_trip= Persistence.getTripById(pending_trip_id);
			DilManager.getDilManager(Application.getContext()).fetchScoreControlledTrip(last_trip, null);
		}
	}
}
