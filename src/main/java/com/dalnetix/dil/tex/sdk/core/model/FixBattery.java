package com.dalnetix.dil.tex.sdk.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A stored battery reading: charge in percent, temperature in degrees Celsius and whether the
 * device is plugged in.
 */
@DatabaseTable(tableName = "batteries")
public class FixBattery {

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
	float level;

	@DatabaseField
	float temperature;

	@DatabaseField
	boolean charging;

	public FixBattery() {
		// required by OrmLite
	}

	public FixBattery(String tripId, float level, float temperature, boolean charging) {
		this.trip_id = tripId;
		this.timestamp = new Date().getTime();
		this.level = level;
		this.temperature = temperature;
		this.charging = charging;
	}
}
