/*
 * Queues database trips that are still marked pending, and fetches startup data from the web
 * service. getSyncInstance lazily creates one shared instance. syncPendingTrips does nothing while
 * DilDrivingService is recording. Otherwise it reads trips from Persistence.getTripsByDate and
 * hands each pending or DIL-pending trip to ControlledFinishTripProcess, logging each one.
 * getStartupData requests startup JSON and, on success, stores the notifications in Application
 * and the status in FreemiumManager. Of the FinishTripProcess callbacks, only onNewTripResponse
 * acts, by clearing the trip's pending-DIL flag and saving the trip.
 */
package com.dalnetix.drivesmart.webservices;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.ControlledFinishTripProcess;
import com.dalnetix.drivesmart.recorder.FinishTripProcess;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsJSON;

import java.util.List;

import org.json.JSONObject;

/**
 * SyncUtil gets starup data and sync the pending trips through DIL data
 */
public class SyncUtil implements FinishTripProcess.OnFinishTripProcessResponse {
	
	private static final String TAG = SyncUtil.class.getSimpleName();
	
	/**
	 * Created on the first getSyncInstance call; the public constructor still allows other
	 * instances.
	 */
	private static SyncUtil instance = null;

	
	public SyncUtil () {
		Debugger.debug(SyncUtil.TAG,"--- Definimos listener ---");	
	}
	
	public static SyncUtil getSyncInstance(){
		if (instance == null)
			instance = new SyncUtil();
		return instance;
	}
	
	/**
	 * Call to ControlledFinishTripProcess to send the associated pending trips previously catched from the database
	 */
	public void syncPendingTrips() {

		//Get the pending trips
		if(!DilDrivingService.isRecording) {
			// This code runs only when DilDrivingService.isRecording is false; otherwise the
			// method returns without touching the database.
			List<Trip> pendingTripsList = Persistence.getTripsByDate();
			Debugger.debug(TAG,"trips --> "+pendingTripsList.size());

			for (int i = 0; i<pendingTripsList.size();i++) {
				Trip pendingTrip = pendingTripsList.get(i);
				// Either flag is enough, and a trip with both flags is still queued only once per
				// call.
				if (pendingTrip.isPendingDIL() || pendingTrip.isPending()) {
					UtilsFile.addTextToFinishTripProcessLogFile("** SyncUtil --> New Trip pending detcted in DB: "+pendingTrip.getId());
					ControlledFinishTripProcess.getControlledFinishTripInstance().addTripProcess(pendingTrip);
				}
			}
		}
	}


	/**
	 * Method to download notifications and freemium status from WS
	 */
	public void getStartupData() {

		WebServiceRequest.WebServicesCallback customResponse = new WebServiceRequest.WebServicesCallback() {
			@Override
			public void onWebServiceResponse(WebServices.RequestType request, WebServices.ServiceError error, byte[] buffer, JSONObject response) {
				// Only ServiceErrorNone parses the response. Any other error just logs a warning
				// and leaves the stored notifications and status unchanged.
				if (error == WebServices.ServiceError.ServiceErrorNone) {
					Notifications notif = UtilsJSON.getStartUpDataFromJSON(response);
					Application.setNotifications(notif);
					// The freemium status is parsed from the same response object as the
					// notifications.
					FreemiumManager.getInstance().setStatus(UtilsJSON.getStatusFromJSON(response));

				} else {
					Debugger.warning(TAG, String.format("Error getting notifications, error: %s", error));
				}
			}
		};

		WebServices.getStartupData(customResponse);
	}

	/**
	 ************************************************************************
	 * FinishTripProcess interface methods
	 ************************************************************************
	 */

	@Override
	public void onMainFinishError() {
		//NTD

	}
	
	@Override
	public void onNewTripResponse(Trip returnedTrip) {
		// Only the pending-DIL flag is cleared before saving. A trip whose isPending is still true
		// is therefore queued again by the next syncPendingTrips.
		returnedTrip.setPendingDIL(false);
		Persistence.updateTrip(returnedTrip);
	}

	@Override
	public void onNewTripErrorResponse(Trip returnedTrip, int error) {
		//NTD
	}
	
	@Override
	public void onGetTripPointsResponse(Trip returnedTrip, JSONObject responseData) {
		//NTD
	}

	@Override
	public void onGetTripPointsErrorResponse(Trip returnedTrip, int error) {
		//NTD
	}

	
	@Override
	public void onInvalidTrip(int error) {
		//NTD
		
	}

	@Override
	public void onFinishError(int error) {
		//NTD
		
	}


	@Override
	public void onFinishPendingTrip(Trip pendingTrip, int errroFlag) {
		//NTD
		
	}

	@Override
	public void onPendingToLogUser(Trip trip) {

	}
	
	

}
