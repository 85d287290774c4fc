/*
 * Plain pair of counters read and written through accessors with no checks; both start at 0 and
 * take any int, negatives included.
 */
package com.dalnetix.drivesmart.model;

/**
 * Community counters: friend requests not yet answered, and friends.
 */
public class Notifications {

	private int newFriendRequests;
	private int totalFriends;

	public int getNewFriendRequests() {
		return newFriendRequests;
	}
	public void setNewFriendRequests(int newFriendRequests) {
		this.newFriendRequests = newFriendRequests;
	}
	public int getTotalFriends() {
		return totalFriends;
	}
	public void setTotalFriends(int totalFriends) {
		this.totalFriends = totalFriends;
	}
}
