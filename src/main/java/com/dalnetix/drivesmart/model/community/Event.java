/*
 * Holds one item of a community feed. The constructor fixes three values that identify the item,
 * and the display text, counters, flags and related users are filled in afterwards through
 * setters. An item can therefore be built from its ids first and completed later.
 */
package com.dalnetix.drivesmart.model.community;

/**
 * Item of a community feed. event_type selects how it is shown: 1 badge, 2 friend, 3 record,
 * 4 trip.
 */
public class Event {

	/**
	 * The id, the type and the owning user id are set only by the constructor and have no setters,
	 * so they never change once the event exists.
	 */
	private int id_event;
	private int event_type;
	/**
	 * Id of the user whose feed holds the event ("-1" for the community feed).
	 */
	private String user_id;
	/**
	 * Date and time as sent by the server.
	 */
	private String time;
	private String title;
	private int id_event_type;
	/**
	 * Likes and shares start at 0, and shared and liked start at false, until their setters run.
	 */
	private int likes;
	private int shares;
	private boolean shared;
	private boolean liked;
	/**
	 * The three users stay null until set, so a view must check each one before reading its name
	 * or photo.
	 */
	private User user;
	private User relatedUser;
	private User shareByUser;

	public Event(int id_event, int event_type, String user_id) {
		this.id_event = id_event;
		this.event_type = event_type;
		this.user_id = user_id;
	}

	public int getId_event() {
		return id_event;
	}
	public int getEvent_type() {
		return event_type;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getId_event_type() {
		return id_event_type;
	}
	public void setId_event_type(int id_event_type) {
		this.id_event_type = id_event_type;
	}
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public int getShares() {
		return shares;
	}
	public void setShares(int shares) {
		this.shares = shares;
	}
	public boolean isShared() {
		return shared;
	}
	public void setShared(boolean shared) {
		this.shared = shared;
	}
	public boolean isLiked() {
		return liked;
	}
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public User getRelatedUser() {
		return relatedUser;
	}
	public void setRelatedUser(User relatedUser) {
		this.relatedUser = relatedUser;
	}
	public User getShareByUser() {
		return shareByUser;
	}
	public void setShareByUser(User shareByUser) {
		this.shareByUser = shareByUser;
	}
}
