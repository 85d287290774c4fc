package com.dalnetix.drivesmart.recorder;

/**
 * Class PathData holds one GPS fix of the trip's path.
 */
public class PathData {
	/** Time in milliseconds at which the fix was received */
	public long time;
	/** Position of the fix */
	public double latitude;
	public double longitude;
	/** Accuracy radius in metres */
	public float accuracy;
	/** Bearing in degrees */
	public float heading;
	/** Speed in metres per second */
	public double speed;
}
