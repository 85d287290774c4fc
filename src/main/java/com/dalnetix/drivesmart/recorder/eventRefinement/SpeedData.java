package com.dalnetix.drivesmart.recorder.eventRefinement;

/**
 * A speed in km/h and its increment from the previous speed of the series.
 */
public class SpeedData {

    Double speed;
    Double increment;

    public SpeedData(Double speed) {
        this.speed = speed;
    }

    public Double getSpeed() {
        return speed;
    }

    /**
     * Null until set; the first speed of a series has no increment.
     */
    public Double getIncrement() {
        return increment;
    }

    public void setIncrement(Double increment) {
        this.increment = increment;
    }
}
