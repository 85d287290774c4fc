package com.dalnetix.dil.tex.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The readings of one millisecond of a trip, as sent in DataPoint.fixes. Empty parts are left
 * out of the JSON.
 */
public class Fix {

	long timestamp;
	FixLocation location;
	List<FixMotionComponent> motion = new ArrayList<FixMotionComponent>();
	FixObd2 obd2;
	FixBattery battery;
	List<Event> events = new ArrayList<Event>();

	public Fix() {
	}

	public void addMotionEvent(FixMotionComponent motionComponent) {
		motion.add(motionComponent);
	}

	public void setLocation(FixLocation location) {
		this.location = location;
	}

	public void setObd2(FixObd2 obd2) {
		this.obd2 = obd2;
	}

	public void setBattery(FixBattery battery) {
		this.battery = battery;
	}

	/**
	 * Only the event itself is sent; the stored FixTriggeredEvent keeps its fields out of JSON.
	 */
	public void addTriggeredEvent(FixTriggeredEvent triggeredEvent) {
		events.add(triggeredEvent.event);
	}
}
