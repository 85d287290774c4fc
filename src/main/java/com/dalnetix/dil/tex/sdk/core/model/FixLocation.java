package com.dalnetix.dil.tex.sdk.core.model;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored location reading. Coordinates are kept with MAX_DECIMAL_PLACES decimals; the id, trip
 * and timestamp are left out of JSON, the timestamp being the one of the enclosing Fix.
 */
@DatabaseTable(tableName = "locations")
public class FixLocation {

	@JsonIgnore
	@DatabaseField(generatedId = true)
	int id;

	@JsonIgnore
	@DatabaseField(canBeNull = false)
	String trip_id;

	@JsonIgnore
	@DatabaseField
	long timestamp;

	@DatabaseField
	double latitude;

	@DatabaseField
	double longitude;

	@DatabaseField
	double altitude;

	/** Meters per second. */
	@DatabaseField
	float speed;

	/** Degrees. */
	@DatabaseField
	float bearing;

	/** Meters. */
	@DatabaseField
	float accuracy;

	public FixLocation() {
		// required by OrmLite
	}

	public FixLocation(String tripId, Location location) {
		this.trip_id = tripId;
		// The time of the fix itself, not the time it reached the app.
		this.timestamp = location.getTime();
		this.latitude = DataPoint.lessAccuracy(location.getLatitude());
		this.longitude = DataPoint.lessAccuracy(location.getLongitude());
		this.altitude = DataPoint.lessAccuracy(location.getAltitude());
		this.speed = DataPoint.lessAccuracy(location.getSpeed());
		this.bearing = DataPoint.lessAccuracy(location.getBearing());
		this.accuracy = DataPoint.lessAccuracy(location.getAccuracy());
	}
}
