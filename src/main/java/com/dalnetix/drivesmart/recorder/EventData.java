package com.dalnetix.drivesmart.recorder;

/**
 * Class EventData holds one driving event detected during a trip: its time, level, type,
 * score and the position and distance at which it happened.
 */
public class EventData {
	/** Time in milliseconds of the event */
	public long time;
	/** Warning level of the event */
	public DriveRecorder.WarningLevel eventLevel;
	/** Peak value of the event, negative for turns to the other side */
	public float maxValueLevel;
	/** Warning type of the event */
	public DriveRecorder.WarningType eventType;
	/** Peak acceleration of the event */
	public float acceleration;
	/** Score of the event */
	public float score;
	/** Distance of the trip when the event happened */
	public double distance;
	/** Position of the event */
	public double latitude;
	public double longitude;
}
