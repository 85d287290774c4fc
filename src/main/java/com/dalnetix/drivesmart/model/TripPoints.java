package com.dalnetix.drivesmart.model;

import java.util.List;

/**
 * Experience points the server gave a finished trip: the points of the trip and of the user, the
 * rules that gave them, and the ids of the badges and records the trip unlocked.
 */
public class TripPoints {

	private int tripPoints;
	private int userPoints;
	/**
	 * True when the trip points are the user's best.
	 */
	private boolean pointExperienceRecord;
	private List<Rule> rules;
	private int[] badges;
	private int[] records;

	public int getTripPoints() {
		return tripPoints;
	}
	/**
	 * Sets the trip points; the name is spelled as its callers call it.
	 */
	public void seTripPoints(int tripPoints) {
		this.tripPoints = tripPoints;
	}
	public void setUserPoints(int userPoints) {
		this.userPoints = userPoints;
	}
	public boolean isPointExperienceRecord() {
		return pointExperienceRecord;
	}
	public void setPointExperienceRecord(boolean pointExperienceRecord) {
		this.pointExperienceRecord = pointExperienceRecord;
	}
	public List<Rule> getRules() {
		return rules;
	}
	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}
	public int[] getBadges() {
		return badges;
	}
	public void setBadges(int[] badges) {
		this.badges = badges;
	}
	public int[] getRecords() {
		return records;
	}
	public void setRecords(int[] records) {
		this.records = records;
	}
}
