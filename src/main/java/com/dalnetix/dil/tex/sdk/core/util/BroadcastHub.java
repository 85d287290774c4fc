/*
 * Wraps an in-process LocalBroadcastManager so SDK components can announce tracking lifecycle,
 * sensor and upload events without holding references to one another. Each kind of message has an
 * action string and its extra keys, a broadcast method that packs its arguments into an Intent,
 * and register and unregister methods that attach a BroadcastReceiver to just that action. Callers
 * get the one shared hub through getHub, register receivers, and read extras back with the same
 * public key constants. Sending returns at once, delivery happens later, and nothing leaves the
 * app process.
 */
package com.dalnetix.dil.tex.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.dil.tex.sdk.core.model.Event;

public class BroadcastHub {

	/**
	 * Every action and extra key below starts with this prefix, keeping them apart from actions
	 * defined elsewhere; receivers must read extras with these same constants, not with literal
	 * strings.
	 */
	private static final String PREFIX = "com.dalnetix.dil.tex.sdk.core.";

	public static final String ACTION_TRACK_START = PREFIX + "action_track_start";
	public static final String EXTRA_TRACK_START_TRIPID = PREFIX + "extra_track_start_tripid";

	public static final String ACTION_TRACK_STOP = PREFIX + "action_track_stop";
	public static final String EXTRA_TRACK_STOP_TRIPID = PREFIX + "extra_track_stop_tripid";

	public static final String ACTION_SENSOR_LOCATION = PREFIX + "action_sensor_location";
	public static final String EXTRA_SENSOR_LOCATION_TRIPID = PREFIX + "extra_sensor_location_tripid";
	/**
	 * Carries the Location object itself as a Parcelable extra, so a receiver reads it back with
	 * getParcelableExtra.
	 */
	public static final String EXTRA_SENSOR_LOCATION_DATA = PREFIX + "extra_sensor_location_data";

	public static final String ACTION_SENSOR_EVENT = PREFIX + "action_sensor_event";
	public static final String EXTRA_SENSOR_EVENT_TRIPID = PREFIX + "extra_sensor_event_tripid";
	/**
	 * Stored as a long, so a receiver must read it with getLongExtra to get the value back.
	 */
	public static final String EXTRA_SENSOR_EVENT_TIMESTAMP = PREFIX + "extra_sensor_event_timestamp";
	/**
	 * Holds the enum constant's name as a String rather than the enum, so a receiver turns it back
	 * into an Event with Event.valueOf.
	 */
	public static final String EXTRA_SENSOR_EVENT_TYPE = PREFIX + "extra_sensor_event_type";

	/**
	 * The auto start and auto stop actions carry no extras at all.
	 */
	public static final String ACTION_AUTO_START = PREFIX + "action_auto_start";

	public static final String ACTION_AUTO_STOP = PREFIX + "action_auto_stop";

	public static final String ACTION_TRIP_DATA_SENT = PREFIX + "action_trip_data_sent";
	public static final String EXTRA_TRIP_DATA_SENT_TRIPID = PREFIX + "extra_trip_data_sent_tripid";

	/**
	 * Created lazily by getHub and then shared by every caller for the life of the process.
	 */
	private static BroadcastHub sInstance;
	private LocalBroadcastManager mBroadcastManager;

	// Singleton
	public synchronized static BroadcastHub getHub(final Context context) {

		// The method is synchronized on the class, so two threads calling it first at the same
		// time still create exactly one hub.
		if (sInstance == null) {

			// Keeps the application context, so the long-lived hub never holds on to the Activity
			// or Service that happened to call first.
			sInstance = new BroadcastHub(context.getApplicationContext());

		}

		return sInstance;

	}

	private BroadcastHub(final Context context) {

		mBroadcastManager = LocalBroadcastManager.getInstance(context);

	}

	public void broadcastTrackStart(final String tripId) {

		final Intent intent = new Intent(ACTION_TRACK_START);
		intent.putExtra(EXTRA_TRACK_START_TRIPID, tripId);

		// Returns immediately; each receiver registered for this action gets the Intent later on
		// the main thread.
		mBroadcastManager.sendBroadcast(intent);

	}

	public void registerTrackStart(final BroadcastReceiver receiver) {

		mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_TRACK_START));

	}

	public void unregisterTrackStart(final BroadcastReceiver receiver) {

		// LocalBroadcastManager removes the receiver from every filter it was registered with, so
		// this also detaches it from any other action it joined through this hub; every unregister
		// method here behaves the same way.
		mBroadcastManager.unregisterReceiver(receiver);

	}

	public void broadcastTrackStop(final String tripId) {

		final Intent intent = new Intent(ACTION_TRACK_STOP);
		intent.putExtra(EXTRA_TRACK_STOP_TRIPID, tripId);

		mBroadcastManager.sendBroadcast(intent);

	}

	public void registerTrackStop(final BroadcastReceiver receiver) {

		mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_TRACK_STOP));

	}

	public void unregisterTrackStop(final BroadcastReceiver receiver) {

		mBroadcastManager.unregisterReceiver(receiver);

	}

	public void broadcastSensorLocation(final Location location, final String tripId) {

		final Intent intent = new Intent(ACTION_SENSOR_LOCATION);
		intent.putExtra(EXTRA_SENSOR_LOCATION_TRIPID, tripId);
		intent.putExtra(EXTRA_SENSOR_LOCATION_DATA, location);

		mBroadcastManager.sendBroadcast(intent);

	}

	public void registerSensorLocation(final BroadcastReceiver receiver) {

		mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_SENSOR_LOCATION));

	}

	public void unregisterSensorLocation(final BroadcastReceiver receiver) {

		mBroadcastManager.unregisterReceiver(receiver);

	}

	public void broadcastSensorEvent(final Event type, final long timestamp, final String tripId) {

		final Intent intent = new Intent(ACTION_SENSOR_EVENT);
		intent.putExtra(EXTRA_SENSOR_EVENT_TRIPID, tripId);
		intent.putExtra(EXTRA_SENSOR_EVENT_TIMESTAMP, timestamp);
		// If type is null, name() throws a NullPointerException before anything is sent.
		intent.putExtra(EXTRA_SENSOR_EVENT_TYPE, type.name());

		mBroadcastManager.sendBroadcast(intent);

	}

	public void registerSensorEvent(final BroadcastReceiver receiver) {

		mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_SENSOR_EVENT));

	}

	public void unregisterSensorEvent(final BroadcastReceiver receiver) {

		mBroadcastManager.unregisterReceiver(receiver);

	}

	public void broadcastAutoStart() {

		final Intent intent = new Intent(ACTION_AUTO_START);

		mBroadcastManager.sendBroadcast(intent);

	}

	public void registerAutoStart(final BroadcastReceiver receiver) {

		mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_AUTO_START));

	}

	public void unregisterAutoStart(final BroadcastReceiver receiver) {

		mBroadcastManager.unregisterReceiver(receiver);

	}

	public void broadcastAutoStop() {

		final Intent intent = new Intent(ACTION_AUTO_STOP);

		mBroadcastManager.sendBroadcast(intent);

	}

	public void registerAutoStop(final BroadcastReceiver receiver) {

		mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_AUTO_STOP));

	}

	public void unregisterAutoStop(final BroadcastReceiver receiver) {

		mBroadcastManager.unregisterReceiver(receiver);

	}

	public void broadcastTripDataSent(final String tripId) {

		final Intent intent = new Intent(ACTION_TRIP_DATA_SENT);
		intent.putExtra(EXTRA_TRIP_DATA_SENT_TRIPID, tripId);

		mBroadcastManager.sendBroadcast(intent);

	}

	public void registerTripDataSent(final BroadcastReceiver receiver) {

		mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_TRIP_DATA_SENT));

	}

	public void unregisterTripDataSent(final BroadcastReceiver receiver) {

		// Like the other unregister methods, this drops the receiver from all its actions, not
		// only the trip-data-sent one.
		mBroadcastManager.unregisterReceiver(receiver);

	}
}
