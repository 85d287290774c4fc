/*
 * Queues finished trips and sends them one at a time to DilManager for scoring, passing itself as
 * the callback. The trip being scored stays at the head of the list, and the isProcessing flag
 * stops a second request from starting. When onTripProcessed fires, that trip is removed, the flag
 * is cleared and the next head is started.
 */
package com.dalnetix.drivesmart.recorder;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsFile;

import java.util.ArrayList;

public class ControlledFinishTripProcess implements FinishTripProcess.CallbackTripProcess{
	
	private static final String TAG = "ControlledFinishTripProcess";
	
	private ArrayList<Trip> pendingProcessTrips;
	private static ControlledFinishTripProcess instance; 
	
	/**
	 * Static, so every instance shares it while each has its own queue; it is true from the moment
	 * a trip is handed to DilManager until removeTripProcess runs.
	 */
	private static boolean isProcessing = false;
	
	public ControlledFinishTripProcess() {
		UtilsFile.addTextToFinishTripProcessLogFile("************* Init ControlledFinishTripProcess *************");
		Debugger.debug(TAG, "************* Init ControlledFinishTripProcess *************");
		pendingProcessTrips = new ArrayList<Trip>();
	}
	
	public static ControlledFinishTripProcess getControlledFinishTripInstance() {
		if (instance == null) {
			instance = new ControlledFinishTripProcess();
		}
		
		return instance;
	}
	
	/**
	 * Does nothing while busy or when the queue is empty; it never removes the head trip, which
	 * stays queued until the callback removes it.
	 */
	public void checkMainProcess() {
		if (!isProcessing) {
			if (pendingProcessTrips != null && pendingProcessTrips.size() > 0) {
				isProcessing = true;
				UtilsFile.addTextToFinishTripProcessLogFile("-- Added new trip to process --> " + pendingProcessTrips.get(0).getId() + " --" );
				Debugger.debug(TAG, "-- Added new trip to process --> " + pendingProcessTrips.get(0).getId() + " --" );
				DilManager dilManager = DilManager.getDilManager(Application.getContext());
				dilManager.fetchScoreControlledTrip(pendingProcessTrips.get(0),this);
			}
		}
	}
	
	/**
	 * Null trips are ignored; a trip added while another is being scored only waits in the queue.
	 */
	public void addTripProcess(Trip controlledTrip) {
		if (controlledTrip != null) {
			pendingProcessTrips.add(controlledTrip);
			UtilsFile.addTextToFinishTripProcessLogFile("** ControlledFinishTripProcess ---> Adding new Trip: " +  controlledTrip.getId() + " ** ---> total trips in queue: " + pendingProcessTrips.size());
			Debugger.debug(TAG, "** ControlledFinishTripProcess ---> Adding new Trip: " +  controlledTrip.getId() + " ** ---> total trips in queue: " + pendingProcessTrips.size());
			checkMainProcess();
		}
	}
	
	/**
	 * The flag is cleared and the next trip started even when processedTrip is null;
	 * ArrayList.remove matches by equals, and an unknown trip leaves the list unchanged.
	 */
	public void removeTripProcess(Trip processedTrip) {
		if (processedTrip != null) {
			UtilsFile.addTextToFinishTripProcessLogFile("** ControlledFinishTripProcess ---> Removing new Trip: " + processedTrip.getId() + " **" );
			Debugger.debug(TAG,"** ControlledFinishTripProcess ---> Removing new Trip: "+ processedTrip.getId() + " **" );
			pendingProcessTrips.remove(processedTrip);
		}	
		isProcessing = false;
		checkMainProcess();
	}

	@Override
	public void onTripProcessed(Trip trip) {
		removeTripProcess(trip);
	}

}
