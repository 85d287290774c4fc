/*
 * Holds the id, texts and two image URLs of one badge as plain fields, each read and written
 * through its own accessor pair with no checks, so unset texts and URLs stay null and the id stays
 * 0.
 */
package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Achievement described by the server and cached in the Badges table. Lists of badges are kept in
 * a Bundle, so it is serializable.
 */
public class Badge implements Serializable {

	/**
	 * A fixed value keeps badges serialized into a Bundle readable after the class changes;
	 * changing it makes those serialized forms fail to read back with an InvalidClassException.
	 */
	private static final long serialVersionUID = 7425912843640261845L;

	/**
	 * The value matched by the badge ids held in UserBadge, TripPoints and FriendProfile.
	 */
	private int id;
	private String name;
	private String description;
	private String allBadgesText;
	private String popupTitle;
	private String popupComments;
	private String smallImageURL;
	private String largeImageURL;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAllBadgesText() {
		return allBadgesText;
	}
	public void setAllBadgesText(String allBadgesText) {
		this.allBadgesText = allBadgesText;
	}
	public String getPopupTitle() {
		return popupTitle;
	}
	public void setPopupTitle(String popupTitle) {
		this.popupTitle = popupTitle;
	}
	public String getPopupComments() {
		return popupComments;
	}
	public void setPopupComments(String popupComments) {
		this.popupComments = popupComments;
	}
	public String getSmallImageURL() {
		return smallImageURL;
	}
	public void setSmallImageURL(String smallImageURL) {
		this.smallImageURL = smallImageURL;
	}
	public String getLargeImageURL() {
		return largeImageURL;
	}
	public void setLargeImageURL(String largeImageURL) {
		this.largeImageURL = largeImageURL;
	}
}
