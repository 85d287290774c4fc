/*
 * Fills the part of a community feed row that is specific to a friendship event. BaseEvent.getView
 * builds the shared header, then calls addContent, which inflates the friend layout into
 * main_content and shows the related user's picture and name.
 */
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
import com.dalnetix.drivesmart.model.community.User;
import com.dalnetix.drivesmart.util.ImageDownloader;

/**
 * Row of an event of type 2: a friendship of the user. It shows the new friend, the related user
 * of the event (layout list_item_friend_event).
 */
public class FriendEvent extends BaseEvent {

	public FriendEvent(Context context, LayoutInflater inflater, Event event, ImageDownloader imageDownloader) {
		super(context, inflater, event, imageDownloader);
	}

	@Override
	protected void addContent(ViewGroup mainContent) {
		// With attach set to true, inflate returns mainContent itself, so the lookups below search
		// the whole content area.
		View content = inflater.inflate(R.layout.list_item_friend_event, mainContent, true);
		User friend = event.getRelatedUser();

		ImageView image = (ImageView) content.findViewById(R.id.img_new_person);
		// The profile placeholder is set first, so it stays when the friend has no photo URL.
		image.setImageResource(R.drawable.profile);
		if (!TextUtils.isEmpty(friend.getPhotoURL())) {
			imageDownloader.download(friend.getPhotoURL(), image);
		}

		((TextView) content.findViewById(R.id.txt_name_new_friend)).setText(friend.getName());
	}
}
