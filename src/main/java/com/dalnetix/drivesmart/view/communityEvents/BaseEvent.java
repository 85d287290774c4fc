package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsDate;

/**
 * Builds the row of one event of a community feed (layout list_item_base_event): the picture and
 * name of its user, how long ago it happened, its title, who shared it and its likes and shares.
 * A subclass adds the content of its type of event to the main_content area.
 */
public abstract class BaseEvent {

	protected final Context context;
	protected final LayoutInflater inflater;
	protected final Event event;
	protected final ImageDownloader imageDownloader;

	public BaseEvent(Context context, LayoutInflater inflater, Event event, ImageDownloader imageDownloader) {
		this.context = context;
		this.inflater = inflater;
		this.event = event;
		this.imageDownloader = imageDownloader;
	}

	/**
	 * @return a new row for the event.
	 */
	public View getView() {
		View view = inflater.inflate(R.layout.list_item_base_event, null);

		ImageView image = (ImageView) view.findViewById(R.id.image);
		image.setImageResource(R.drawable.profile);
		if (!TextUtils.isEmpty(event.getUser().getPhotoURL())) {
			imageDownloader.download(event.getUser().getPhotoURL(), image);
		}

		((TextView) view.findViewById(R.id.txt_name)).setText(event.getUser().getName());
		((TextView) view.findViewById(R.id.txt_time)).setText(UtilsDate.getTimeToNow(context, event.getTime()));
		((TextView) view.findViewById(R.id.txt_description)).setText(event.getTitle());

		// The server sends an empty user when nobody shared the event.
		View sharedBy = view.findViewById(R.id.ll_is_shared);
		String sharedByName = event.getShareByUser() == null ? null : event.getShareByUser().getName();
		if (TextUtils.isEmpty(sharedByName)) {
			sharedBy.setVisibility(View.GONE);
		} else {
			sharedBy.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.txt_shared_title)).setText(context.getString(R.string.community_event_shared_by, sharedByName));
		}

		((TextView) view.findViewById(R.id.txt_num_likes)).setText(context.getString(R.string.community_num_likes, event.getLikes()));
		((TextView) view.findViewById(R.id.txt_num_shares)).setText(context.getString(R.string.community_num_shares, event.getShares()));

		addContent((ViewGroup) view.findViewById(R.id.main_content));

		return view;
	}

	/**
	 * Adds the views of the type of event. By default an event has no more than its title.
	 */
	protected void addContent(ViewGroup mainContent) {
	}
}
