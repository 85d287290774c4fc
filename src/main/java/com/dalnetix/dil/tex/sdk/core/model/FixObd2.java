package com.dalnetix.dil.tex.sdk.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored OBD-II reading: the command sent to the vehicle and the value it answered.
 */
@DatabaseTable(tableName = "obd2")
public class FixObd2 {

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
	String command;

	@DatabaseField
	String value;

	public FixObd2() {
		// required by OrmLite
	}
}
