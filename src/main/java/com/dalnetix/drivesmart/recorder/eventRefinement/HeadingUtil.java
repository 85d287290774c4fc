package com.dalnetix.drivesmart.recorder.eventRefinement;

/**
 * Helpers for compass headings in degrees (0 to 360, clockwise from north).
 */
public class HeadingUtil {

    /**
     * Signed difference from the first heading to the second, taking the shorter way round, so
     * the result lies in (-180, 180]: from 350 to 10 gives +20 and from 10 to 350 gives -20.
     * Positive means clockwise. Returns null if either heading is null.
     */
    public static Double getDifferenceHeading(Double fromHeading, Double toHeading) {
        if (fromHeading == null || toHeading == null)
            return null;
        double difference = (toHeading - fromHeading) % 360;
        if (difference > 180)
            difference -= 360;
        else if (difference <= -180)
            difference += 360;
        return difference;
    }
}
