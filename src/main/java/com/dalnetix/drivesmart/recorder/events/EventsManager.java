/*
 * Turns DIL score data for a trip into a semicolon-separated events file. saveEventsFromTrip
 * extracts events from the score map, sorts them by ascending distance and writes the file as a
 * header row plus one row per event. prepareEvents either requests the score through DilManager or
 * hands the trip straight back to the listener. areEventsPrepared reports whether a readable
 * events file exists. One shared instance is handed out by getInstance.
 */
package com.dalnetix.drivesmart.recorder.events;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.model.PoiEvent;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.recorder.DataLogger;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsJSON;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/* This class manages the prepare events from a trip, and saves the data to a file as events type*/
public class EventsManager {
    private final static String TAG = "EventsManager";

    private static EventsManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static EventsManager getInstance(){
        if(instance == null){
            instance = new EventsManager();
        }

        return instance;
    }

    /* Saves the events of the DIL score values, ordered by distance */
    public void saveEventsFromTrip(Trip trip, Map<String, Object> fetchScorevalues){
        List<PoiEvent> events = UtilsJSON.getEventsFromDIL(fetchScorevalues);

        // The sort works in place and returns the same list, so rows reach the file nearest
        // distance first.
        events = orderEventsByDistance(events);

        saveEventsToFile(trip, events);
    }


    /* Order our events by distance*/
    private List<PoiEvent> orderEventsByDistance(List<PoiEvent> events) {
        Collections.sort(events, new Comparator<PoiEvent>() {
            @Override
            public int compare(PoiEvent distanco1, PoiEvent distance2)
            {
                // Ascending by distance: with distances 5 and 2 this returns 1, so the event at 2
                // goes first. Equal distances return 0, and Collections.sort is stable, so such
                // events keep their extraction order.
                return (distanco1.getDistance() == distance2.getDistance() ? 0 : (distanco1.getDistance() < distance2.getDistance() ? -1 : 1));
            }
        });

        return events;
    }

    private void saveEventsToFile(Trip trip, List<PoiEvent> events){
        // Looks up an existing events file for this trip's suffix and deletes it, so the header
        // and rows below start a new file rather than following earlier content.
        File isCreatedFile = FileUtil.existFileEvent("events" + DataLogger.getFileSuffix(trip));

        if(isCreatedFile != null){
            isCreatedFile.delete();
            Debugger.debug(TAG, "** FILE EXISTS --> DELETED! **");
        } else {
            Debugger.debug(TAG, "** NO EVENTS FILE FOR THIS TRIP **");
        }


        File eventsFile = DataLogger.getEventsFile(trip);

        // HEAD:
        UtilsFile.addTextToFile(eventsFile , "time;latitude;longitude;event type;event level;acceleration;score;distance;description", true);

        // An empty event list still produces a file holding only the header line.
        for(int i = 0; i < events.size(); i++){
            String eventLine = prepareStringToAddToFile(events.get(i));
            UtilsFile.addTextToFile(eventsFile, eventLine, true);
        }

        Debugger.debug(TAG, "** New File: "+eventsFile.getName()+" generated **");
    }

    /* Prepare string to add to file; acceleration and score are left empty */
    private String prepareStringToAddToFile(PoiEvent poiEvent) {
        // Field order matches the header. The two empty fields for acceleration and score put
        // three semicolons in a row between intensity and distance, so each row keeps nine
        // columns.
        String string =

                poiEvent.getTimestamp() + ";" +
                poiEvent.getLatitude() + ";" +
                poiEvent.getLongitude() + ";" +
                poiEvent.getType() + ";" +
                poiEvent.getIntensity() + ";" +
                ""    + ";" +
                ""    + ";" +
                poiEvent.getDistance() + ";" +
                poiEvent.getDescription();

        Debugger.debug(TAG, "EVENT LINE ADDED --> "+string);

        return string;
    }


    public boolean areEventsPrepared(Trip trip){
        boolean result = false;

        // Any exception while locating or reading the file makes the result false instead of
        // propagating to the caller.
        try {
            File file = DataLogger.getEventsFile(trip);

            if (file != null) {
                String fileStr = UtilsFile.getStringFromFile(file);

                // True needs both a non-null file and non-null content; a file whose content comes
                // back null counts as not prepared.
                if (fileStr != null){
                    result = true;
                    Debugger.debug(TAG, "RouteViewhelper events File discovered --> " + file.getName());
                }
            }

        } catch (Exception e) {
            Debugger.debug(TAG, "Events file not found");
            result = false;
        }

        return result;
    }

    /* Fetches the DIL score when the trip has a DIL id, otherwise notifies the listener directly */
    public void prepareEvents(Trip trip,  CallbackEvents listener){

        // A null or empty DIL id skips the score request. The listener is then called
        // synchronously, on the caller's thread, with the unchanged trip.
        if(trip.getIdDIL() !=null && !trip.getIdDIL().isEmpty()){

            DilManager.getDilManager(Application.getContext()).fetchScore(trip, listener);

        } else {

            listener.onTripUpdated(trip);
        }
    }

/*** CALLBACKS ***/

    public static interface CallbackEvents{
        void onTripUpdated(Trip trip);
    }

}
