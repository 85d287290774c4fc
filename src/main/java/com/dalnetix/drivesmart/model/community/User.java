package com.dalnetix.drivesmart.model.community;

/**
 * User named by a feed Event: its author, the user it relates to, or the user who shared it.
 */
public class User {

	private String id;
	private String name;
	private String photoURL;

	public User(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhotoURL() {
		return photoURL;
	}
	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}
}
