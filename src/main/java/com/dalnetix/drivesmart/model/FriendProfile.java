package com.dalnetix.drivesmart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Wall profile of another user. Kept by WallFragment across a recreation, so every field must be
 * serializable.
 */
public class FriendProfile extends Person {

	private static final long serialVersionUID = 2286310342569711353L;

	private String vehicleVersion;
	/**
	 * A CombustionTypes code. The community profile carries none, so it stays 0.
	 */
	private int vehicleCombustion;
	private int friends;
	/**
	 * Ids of the unlocked badges.
	 */
	private int[] badges;
	/**
	 * 0 no friend, 1 friend request sent, 2 friend (WallFragment's PROFILE_TYPE_* constants).
	 */
	private int relationship;
	private boolean isPublic;
	/**
	 * Trips holding only a global score and a start date.
	 */
	private ArrayList<Trip> trips;

	public void setVehicleVersion(String vehicleVersion) {
		this.vehicleVersion = vehicleVersion;
	}
	public int getVehicleCombustion() {
		return vehicleCombustion;
	}
	public int getFriends() {
		return friends;
	}
	public void setFriends(int friends) {
		this.friends = friends;
	}
	public int[] getBadges() {
		return badges;
	}
	public void setBadges(int[] badges) {
		this.badges = badges;
	}
	public int getRelationship() {
		return relationship;
	}
	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}
	public boolean isPublic() {
		return isPublic;
	}
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	public List<Trip> getTrips() {
		return trips;
	}
	public void setTrips(ArrayList<Trip> trips) {
		this.trips = trips;
	}
}
