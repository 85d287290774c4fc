package com.dalnetix.dil.tex.sdk.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A stored motion sensor reading: the three axes of one sensor ("acceleration" in m/s^2 without
 * gravity, "rotation" in deg/s). Bit n of eventsMask marks the Event of ordinal n detected on it.
 */
@DatabaseTable(tableName = "motions")
public class FixMotionComponent {

	@JsonIgnore
	@DatabaseField(generatedId = true)
	int id;

	@JsonIgnore
	@DatabaseField(canBeNull = false)
	String trip_id;

	@JsonIgnore
	@DatabaseField
	long timestamp;

	@DatabaseField(canBeNull = false)
	String sensor;

	@DatabaseField
	float x;

	@DatabaseField
	float y;

	@DatabaseField
	float z;

	@DatabaseField
	int eventsMask;

	public FixMotionComponent() {
		// required by OrmLite
	}

	public FixMotionComponent(String tripId, String sensor, float[] values, int eventsMask) {
		this.trip_id = tripId;
		this.timestamp = new Date().getTime();
		this.sensor = sensor;
		this.x = DataPoint.lessAccuracy(values[0]);
		this.y = DataPoint.lessAccuracy(values[1]);
		this.z = DataPoint.lessAccuracy(values[2]);
		this.eventsMask = eventsMask;
	}
}
