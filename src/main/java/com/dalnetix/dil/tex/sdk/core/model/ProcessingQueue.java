package com.dalnetix.dil.tex.sdk.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Upload queue entry: points at one buffered reading of a trip. Exactly one of the readings is
 * set; it is loaded with the entry, and both are deleted once uploaded.
 */
@DatabaseTable(tableName = "processingQueue")
public class ProcessingQueue {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(canBeNull = false, index = true)
	public String trip_id;

	@DatabaseField
	public long timestamp;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public FixLocation location;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public FixMotionComponent motion;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public FixTriggeredEvent event;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public FixObd2 obd2;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public FixBattery battery;

	public ProcessingQueue() {
		// required by OrmLite
	}

	public ProcessingQueue(FixLocation location) {
		this(location.trip_id, location.timestamp);
		this.location = location;
	}

	public ProcessingQueue(FixMotionComponent motion) {
		this(motion.trip_id, motion.timestamp);
		this.motion = motion;
	}

	public ProcessingQueue(FixTriggeredEvent event) {
		this(event.trip_id, event.timestamp);
		this.event = event;
	}

	public ProcessingQueue(FixBattery battery) {
		this(battery.trip_id, battery.timestamp);
		this.battery = battery;
	}

	private ProcessingQueue(String tripId, long timestamp) {
		this.trip_id = tripId;
		this.timestamp = timestamp;
	}
}
