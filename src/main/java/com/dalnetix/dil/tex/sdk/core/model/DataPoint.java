/*
 * Builds one upload payload from separate lists of location, motion, OBD2, battery and
 * triggered-event readings. The constructor sends each reading through indexOfFixAtTime, which
 * keeps a timestamp-to-Fix map in step with the fixes list, so readings that share a timestamp
 * merge into a single Fix. The list is then sorted by ascending timestamp. While the payload is
 * built, flagged motion readings and every triggered event are also broadcast through
 * BroadcastHub.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import android.content.Context;

import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.dil.tex.sdk.core.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DataPoint {
	
	@JsonIgnore
	static final int MAX_DECIMAL_PLACES = 6;
	
	/**
	 * client_id takes the uid argument, while uid comes from StringUtils.getUid(ctx), so the two
	 * fields can hold different values.
	 */
	final String client_id;
	final String trip_id;
	final String app_name;
	final String token;
	final String uid;
	final String timezone, os;
	final String model, version;
	List<Fix> fixes;
	
	@JsonIgnore
	private final HashMap<Long, Fix> _fixByTimestamp = new HashMap<Long, Fix>();
	
	// constructor
	public DataPoint(Context ctx, String uid, String app_name, String auth_token, String trip_id,
			List<FixLocation> locations, List<FixMotionComponent> accelerometers,
			List<FixObd2> obd2, List<FixTriggeredEvent> events, List<FixBattery> batteries){
		this.client_id = uid;
		this.trip_id = trip_id;
		this.app_name = app_name;
		this.token = auth_token;
		this.uid = StringUtils.getUid(ctx);
		this.timezone = StringUtils.getFormattedTZ();
		this.os = StringUtils.getOSVersion();
		this.model = StringUtils.getDeviceName();
		this.version = "1.7";
		// The capacity is the total number of readings, which is an upper bound because readings
		// with the same timestamp collapse into one Fix.
		this.fixes = new ArrayList<Fix>(locations.size() + accelerometers.size() + obd2.size() + events.size() + batteries.size());

		for (FixMotionComponent fix : accelerometers) {		
			Fix point = indexOfFixAtTime(fix.timestamp);
			point.addMotionEvent(fix);
			// we also broadcast any event flagged in the events mask
			for (Event e : Event.values()) {
				// Event ordinal n is tested against mask bit n; for example, a mask of 0b101
				// broadcasts the events with ordinals 0 and 2.
				if ((fix.eventsMask & (1 << e.ordinal())) != 0)
					BroadcastHub.getHub(ctx).broadcastSensorEvent(e, fix.timestamp, trip_id);
			} 
		}
		for (FixLocation fix : locations) {
			Fix point = indexOfFixAtTime(fix.timestamp);
			point.setLocation(fix);
		}
		for (FixObd2 fix : obd2) {
			Fix point = indexOfFixAtTime(fix.timestamp);
			point.setObd2(fix);
		}
		for (FixBattery fix : batteries) {
			Fix point = indexOfFixAtTime(fix.timestamp);
			point.setBattery(fix);
		}
		for (FixTriggeredEvent fix : events) {
            Fix point = indexOfFixAtTime(fix.timestamp);
            point.addTriggeredEvent(fix);
			BroadcastHub.getHub(ctx).broadcastSensorEvent(fix.event, fix.timestamp, trip_id);
		}
		
		// Fixes are appended in first-seen order per input list, so a motion reading at 200
		// followed by a location reading at 100 would leave 200 first without this sort.
		Collections.sort(this.fixes, new Comparator<Fix>() {
			@Override
			public int compare(Fix f1, Fix f2) {		        
		        return (f1.timestamp < f2.timestamp) ? -1: ((f1.timestamp > f2.timestamp) ? 1:0);
		     }
		});
	}
	
	/**
	 * Returns the existing Fix for a timestamp, or creates one and adds it to both the list and
	 * the map, which must always hold the same Fix objects.
	 */
	private Fix indexOfFixAtTime(long timestamp) {
		// values sharing a timestamp are merged into the same Fix
		Fix fix = null;
		if (_fixByTimestamp.containsKey(timestamp)) {
			fix = _fixByTimestamp.get(timestamp);
		} else {
			fix = new Fix();
			fix.timestamp = timestamp;
			this.fixes.add(fix);
			_fixByTimestamp.put(timestamp, fix); 
		}
		return fix;
	}
	
	public String toString() {
	    return "<DataPoint [" + this.fixes.size() + "]>";
	}
	
	public static double lessAccuracy(double d, int decimals) {
		BigDecimal bd = BigDecimal.valueOf(d);
		// HALF_DOWN rounds exact ties toward zero: 1.2345 at 3 places becomes 1.234, while 1.2346
		// becomes 1.235.
		bd = bd.setScale(decimals, RoundingMode.HALF_DOWN);
		return bd.doubleValue();
	}
	
	public static double lessAccuracy(double d) {
		return lessAccuracy(d, MAX_DECIMAL_PLACES);
	}
	
	public static float lessAccuracy(float d, int decimals) {
		// The float is widened to double before conversion, so 0.1f enters as 0.10000000149011612
		// and only becomes 0.100000 after setScale(6).
		BigDecimal bd = BigDecimal.valueOf(d);
		bd = bd.setScale(decimals, RoundingMode.HALF_DOWN);
		return bd.floatValue();
	}
	
	public static float lessAccuracy(float d) {
		return lessAccuracy(d, MAX_DECIMAL_PLACES);
	}
}
