package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.view.LayoutInflater;

import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.util.ImageDownloader;

/**
 * Row of an event of type 3: a new all-time record of the user, told by the title of the event.
 */
public class RecordEvent extends BaseEvent {

	public RecordEvent(Context context, LayoutInflater inflater, Event event, ImageDownloader imageDownloader) {
		super(context, inflater, event, imageDownloader);
	}
}
