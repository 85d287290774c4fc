package com.dalnetix.drivesmart.model;

import java.util.Date;

/**
 * A badge unlocked by the user: the Badge id and the date it was unlocked.
 */
public class UserBadge {

	private int id;
	private Date unlocked;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getUnlocked() {
		return unlocked;
	}
	public void setUnlocked(Date unlocked) {
		this.unlocked = unlocked;
	}
}
