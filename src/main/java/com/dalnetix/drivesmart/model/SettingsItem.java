/*
 * Represents one community setting row. The constructor takes a string-resource label, and setIds
 * maps it to a numeric setting id from 1 to 10. The label is fixed at construction, so the id
 * changes only through setId or a later setIds call. The value starts at 0 and is set by callers.
 */
package com.dalnetix.drivesmart.model;

import com.dalnetix.drivesmart.de.R;

public class SettingsItem {
	
	public static final int CONFIDENTIALLITY_ALL_USERS = 1;
	public static final int CONFIDENTIALLITY_MY_FRIENDS = 2;
	
	public static final int SHARING_BADGES = 3;
	public static final int SHARING_FRIENDS = 4;
	public static final int SHARING_RECORDS = 5;
	public static final int SHARING_SCORES = 6;
	
	public static final int NOTIFICATION_FRIEND_SHARES_EVENT = 7;
	public static final int NOTIFICATION_LIKE_EVENT = 8;
	public static final int NOTIFICATION_FRIEND_POST = 9;

	public static final int HIDDEN_USER_VISIBILITY = 10;

	
	private int label;
	private int id;
	/**
	 * Starts at 0; this class gives it no meaning beyond what setValue stores.
	 */
	private int value = 0;
	
	public SettingsItem(int label){
		this.label = label;
		setIds();
	}
	
	/**
	 * A label that matches no case leaves id unchanged, so a freshly built item keeps 0, a value
	 * none of the constants uses.
	 */
	public void setIds(){
		switch (label) {
		case R.string.settings_community_confidentiality_all:
			this.id = CONFIDENTIALLITY_ALL_USERS;
			break;
		case R.string.settings_community_confidentiality_friends:
			this.id = CONFIDENTIALLITY_MY_FRIENDS;
			break;
		case R.string.settings_community_sharings_badges:
			this.id = SHARING_BADGES;
			break;
		case R.string.settings_community_sharings_friends:
			this.id = SHARING_FRIENDS;
			break;
		case R.string.settings_community_sharings_records:
			this.id = SHARING_RECORDS;
			break;
		case R.string.settings_community_sharings_scores:
			this.id = SHARING_SCORES;
			break;
		case R.string.settings_community_notifications_friend_share:
			this.id = NOTIFICATION_FRIEND_SHARES_EVENT;
			break;
		case R.string.settings_community_notifications_like:
			this.id = NOTIFICATION_LIKE_EVENT;
			break;
		case R.string.settings_community_notifications_friend_event:
			this.id = NOTIFICATION_FRIEND_POST;
			break;
		case R.string.settings_community_hidden_user_found:
			this.id = HIDDEN_USER_VISIBILITY;
			break;
		default:
			break;
		}
	}
	
	public int getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	
}
