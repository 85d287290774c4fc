package com.dalnetix.drivesmart.recorder.eventRefinement;

/**
 * Fixed tuning values for event detection and trip acceptance.
 */
public class RefinementConfiguration {

    public static final Integer TURNING_DEGREE_THRESHOLD = 10; //degrees

    public static final Integer SPEED_DIFFERENCE_THRESHOLD = 8;//km/h per sample
    public static final Integer BRAKING_DIFFERENCE_THRESHOLD = 10;//km/h per sample

    /**
     * FORCE_THRESHOLD and FREE_MOVEMENT_THRESHOLD also seed the lowest and highest force bands in
     * ScoreThresholds.
     */
    public static final Integer FORCE_THRESHOLD = 100; //respecte 9.8
    public static final Integer FREE_MOVEMENT_THRESHOLD = 400; //respecte 9.8

    public static final Integer EVENT_FORCE_MULTIPLIER = 250;

    public static final Integer EVENT_TIME_THRESHOLD = 15;
    public static final Integer DETECTS_MIN_SPEED = 3; //speed where we begin detecting events
    public static final Integer MIN_SPEED_TIMES = 3;

    public static final Integer MIN_METERS_DISTANCE_TRIP = 3000; //meters
    public static final Integer MIN_TIME_MILLISECONDS_TRIP = 180000; //milliseconds = 3min
    public static final Integer MIN_SCORE_TRIP = 105; //score



    public RefinementConfiguration() {}
}
