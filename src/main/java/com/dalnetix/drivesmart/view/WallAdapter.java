/*
 * Feeds a list of community events to a list view and builds each row from a view object chosen by
 * the event's numeric type. updateEvents either replaces the event list or appends to it, and each
 * call ends with notifyDataSetChanged so the list redraws. For types 1 to 4, getView makes a new
 * BadgeEvent, FriendEvent, RecordEvent or TripEvent on every call and returns that object's view.
 * All of them share the one ImageDownloader created in the constructor.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.view.communityEvents.BadgeEvent;
import com.dalnetix.drivesmart.view.communityEvents.BaseEvent;
import com.dalnetix.drivesmart.view.communityEvents.CommunityViewHolder;
import com.dalnetix.drivesmart.view.communityEvents.FriendEvent;
import com.dalnetix.drivesmart.view.communityEvents.RecordEvent;
import com.dalnetix.drivesmart.view.communityEvents.TripEvent;

import java.util.ArrayList;
import java.util.List;

public class WallAdapter extends BaseAdapter
{

	private List<Event>		events	= new ArrayList<Event>();
	private LayoutInflater	inflater	= null;
	private CommunityViewHolder			holder;
	private View.OnClickListener		clickListener;
	private final ImageDownloader		imageDownloader;
	private Context context;

	public WallAdapter(Context context, View.OnClickListener clickListener)
	{
		super();
		this.clickListener = clickListener;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageDownloader = new ImageDownloader();

	}

	/**
	 * When isAddEvents is true, the new events are appended to the current list. After an earlier
	 * replace, that list is the caller's own list object, so the caller's list changes too. When
	 * isAddEvents is false, the given list itself becomes the data.
	 */
	public void updateEvents(List<Event> new_events, boolean isAddEvents)
	{
		if (isAddEvents)
		{
			Debugger.debug("community", "-- AÑADIMOS EVENTOS A LOS QUE YA HABÍAN!! --");
			this.events.addAll(new_events);

		} else
		{
			Debugger.debug("community", "-- NUEVOS EVENTOS!! --");
			this.events = new_events;
		}

		notifyDataSetChanged();
	}

	/**
	 * Behaves like the two-argument form with isAddEvents false, keeping the caller's list as the
	 * data.
	 */
	public void updateEvents(List<Event> new_events)
	{
		this.events = new_events;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return events.size();
	}

	@Override
	public Object getItem(int position)
	{
		return events.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell events apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Event event = this.events.get(position);
		BaseEvent currentEvent = null;

		/* 1: Earning badge,
		 * 2: A friend accepted your invitation
		 * 3: New ALL TIME TOP record on user statistics
		 * 4: User has performed an awesome trip
		 */
		// Earning badge!
		if(event.getEvent_type()==1){
			currentEvent = new BadgeEvent(this.context, this.inflater, event, this.imageDownloader);
		}
		// A friend accepted your invitation
		else if (event.getEvent_type() == 2){
			currentEvent = new FriendEvent(this.context, this.inflater, event, this.imageDownloader);
		}
		// New ALL TIME TOP record on user statistics
		else if (event.getEvent_type() == 3){
			currentEvent = new RecordEvent(this.context, this.inflater, event, this.imageDownloader);
		}
		// User has performed an awesome trip
		else if (event.getEvent_type() == 4){
			currentEvent = new TripEvent(this.context, this.inflater, event, this.imageDownloader);
		}

		
		// A type outside 1 to 4, for example 0 or 5, leaves currentEvent null and falls through to
		// the else branch.
		if(currentEvent!=null)
		{
			return currentEvent.getView();
		}
		else
		{
			// Any other event type returns convertView as passed in, or an empty view when there is none.
			return convertView != null ? convertView : new View(this.context);
		}

	}

}
