package com.dalnetix.drivesmart.recorder.eventRefinement;

/**
 * A compass heading in degrees and its increment from the previous heading of the series.
 */
public class HeadingData {

    Double heading;
    Double increment;

    public HeadingData(Double heading) {
        this.heading = heading;
    }

    public Double getHeading() {
        return heading;
    }

    /**
     * Null until set; the first heading of a series has no increment.
     */
    public Double getIncrement() {
        return increment;
    }

    public void setIncrement(Double increment) {
        this.increment = increment;
    }
}
