package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.view.LayoutInflater;

import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.util.ImageDownloader;

/**
 * Row of an event of type 4: a trip of the user with an outstanding score, told by the title of the event.
 */
public class TripEvent extends BaseEvent {

	public TripEvent(Context context, LayoutInflater inflater, Event event, ImageDownloader imageDownloader) {
		super(context, inflater, event, imageDownloader);
	}
}
