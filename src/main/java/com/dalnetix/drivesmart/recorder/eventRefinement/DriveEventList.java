package com.dalnetix.drivesmart.recorder.eventRefinement;

import java.util.ArrayList;

/**
 * The accepted events of a trip, in the order in which they finished.
 */
public class DriveEventList extends ArrayList<DriveEvent> {

    public DriveEventList() {
    }

    /**
     * Milliseconds from the finish of the last event of the list to the start of the given one;
     * negative when the given event started before the last one finished, so both overlap.
     * Returns -1 when the list is empty.
     */
    public long getEventTimeDifference(DriveEvent event) {
        if (size() == 0)
            return -1L;
        DriveEvent lastEvent = get(size() - 1);
        return event.getStartTime() - lastEvent.getFinishTime();
    }
}
