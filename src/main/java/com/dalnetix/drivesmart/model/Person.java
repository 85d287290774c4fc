package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Another user of the community, as a friend list entry (Friend) or as a wall profile
 * (FriendProfile). The friend requests of WebServices send its user id.
 */
public abstract class Person implements Serializable {

	private static final long serialVersionUID = 4650367702731289562L;

	private String userId;
	private String firstName;
	private String lastName;
	private String addressCity;
	/**
	 * Null when the user has no image.
	 */
	private String imageURL;
	private UserPoints userPoints;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	/**
	 * First and last name separated by a space, leaving out a missing part. Gives "" when both are
	 * missing.
	 */
	public String getFullName() {
		return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
	}
	public String getAddressCity() {
		return addressCity;
	}
	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public UserPoints getUserPoints() {
		return userPoints;
	}
	public void setUserPoints(UserPoints userPoints) {
		this.userPoints = userPoints;
	}
}
