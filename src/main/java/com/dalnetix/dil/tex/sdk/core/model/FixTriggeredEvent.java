/*
 * Holds one triggered event for a trip as an OrmLite row in the triggeredEvents table. Every field
 * is excluded from JSON, and the two-argument constructor stamps the event with the current time
 * in milliseconds.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "triggeredEvents")
public class FixTriggeredEvent {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    int id;
	
	@JsonIgnore
	@DatabaseField(canBeNull = false)
	String trip_id;
	
	@JsonIgnore
	@DatabaseField
	long timestamp;
	
	@JsonIgnore
	@DatabaseField
	Event event;

	public FixTriggeredEvent() {
		// required by OrmLite
	}
	
	public FixTriggeredEvent(String tripId, Event event) {
		this.trip_id = tripId;
		this.timestamp = new Date().getTime();
		this.event = event;
	}

    public Event getEvent() {
        return event;
    }
}
