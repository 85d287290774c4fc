package com.dalnetix.drivesmart.view.communityEvents;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.model.Friend;

/**
 * Views of a row of the community friends list, set as the tag of the row. The row of pending
 * friend requests has only {@link #txt_friends_request} and {@link #row_content}; a friend row has
 * the other views and its {@link #friend}.
 */
public class CommunityViewHolder {

	public TextView txt_friends_request;
	public View row_content;
	public ImageView image;
	public TextView header;
	public TextView name;
	public TextView points;
	public TextView levelname;
	public Button button;
	public ImageButton btnAccept;
	public ImageButton btnDeny;
	public Friend friend;

	/**
	 * @return the friend of the row, null for the row of pending requests.
	 */
	public Friend getFriend() {
		return friend;
	}

	/**
	 * @return the root of the row of pending requests, null for a friend row.
	 */
	public View getRow_content() {
		return row_content;
	}
}
