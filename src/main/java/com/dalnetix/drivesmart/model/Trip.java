/*
 * Serializable record of one trip. It holds an id, start and end dates, distance, a time value,
 * several score values, experience points kept as a JSON string, a score type, tip and event
 * identifiers, and an idDIL string. It also carries state: pending starts true, pendingDIL starts
 * false, and both feedback fields start at STATUS_FEEDBACK_PENDING. Every method is a plain
 * accessor, so this class enforces no transition between these states; callers set them directly.
 */
package com.dalnetix.drivesmart.model;

import java.io.Serializable;
import java.util.Date;

public class Trip implements Serializable {

	/**
	 * Intended values for feedBackStatus and feedBackStatusShare. The setters accept any int, so
	 * keeping to 0–3 is left to callers.
	 */
	public static final int STATUS_FEEDBACK_PENDING = 0;
	public static final int STATUS_FEEDBACK_LIKE = 1;
	public static final int STATUS_FEEDBACK_DISLIKE = 2;
	public static final int STATUS_FEEDBACK_SHARED = 3;

	/**
	 * Fixed so that serialized Trip objects stay readable after compatible changes to the class.
	 * Changing it makes previously serialized data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5681208846969544988L;
	private long id;
	/**
	 * The dates are stored and returned as the same Date references, with no check that endDate
	 * follows startDate.
	 */
	private Date startDate;
	private Date endDate;
	private double totalDistance;
	private double scoreGlobal; 
	private double scoreTurns;
	private double scoreBraking;
	private double scoreAcceleration;
	private double scoreInsurance;
	private String experiencePointsJSON;
	private String scoreType;
	/**
	 * Held apart from the two dates; nothing here derives it from them or checks that they agree.
	 */
	private long time;
	private String idDIL;
	private boolean pending = true; //At the beginning all the trips are loaded as pending state 
	/**
	 * Starts false while pending starts true, so a freshly built trip counts as pending but not as
	 * DIL-pending.
	 */
	private boolean pendingDIL = false;
	private int feedBackStatus = STATUS_FEEDBACK_PENDING;
	private int feedBackStatusShare = STATUS_FEEDBACK_PENDING;
	private String tipDescription;
	private String eventId;
	private String tipId;
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}
	/**
	 * @param totalDistance the totalDistance to set
	 */
	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}
	/**
	 * @return the totalDistance
	 */
	public double getTotalDistance() {
		return totalDistance;
	}
	public double getScoreGlobal() {
		return scoreGlobal;
	}
	public void setScoreGlobal(double scoreGlobal) {
		this.scoreGlobal = scoreGlobal;
	}
	public double getScoreTurns() {
		return scoreTurns;
	}
	public void setScoreTurns(double scoreTurns) {
		this.scoreTurns = scoreTurns;
	}
	public double getScoreBraking() {
		return scoreBraking;
	}
	public void setScoreBraking(double scoreBraking) {
		this.scoreBraking = scoreBraking;
	}
	public double getScoreAcceleration() {
		return scoreAcceleration;
	}
	public void setScoreAcceleration(double scoreAcceleration) {
		this.scoreAcceleration = scoreAcceleration;
	}
	public boolean isPending() {
		return pending;
	}
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	public String getExperiencePointsJSON() {
		return experiencePointsJSON;
	}
	public void setExperiencePointsJSON(String experiencePointsJSON) {
		this.experiencePointsJSON = experiencePointsJSON;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getIdDIL() {
		return idDIL;
	}
	public void setIdDIL(String idDIL) {
		this.idDIL = idDIL;
	}
	public boolean isPendingDIL() {
		return pendingDIL;
	}
	public void setPendingDIL(boolean pendingDIL) {
		this.pendingDIL = pendingDIL;
	}
	/**
	 * Static accessor for the serialization constant, so it returns the same value for every Trip
	 * and is not a per-instance property.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getScoreType() {
		return scoreType;
	}
	public void setScoreType(String scoreType) {
		this.scoreType = scoreType;
	}
	public double getScoreInsurance() {
		return scoreInsurance;
	}
	public void setScoreInsurance(double scoreInsurance) {
		this.scoreInsurance = scoreInsurance;
	}
	public String getTipDescription() {
		return tipDescription;
	}
	public void setTipDescription(String tipDescription) {
		this.tipDescription = tipDescription;
	}
	public int getFeedBackStatus() {
		return feedBackStatus;
	}
	public void setFeedBackStatus(int feedBackStatus) {
		this.feedBackStatus = feedBackStatus;
	}
	public int getFeedBackStatusShare() {
		return feedBackStatusShare;
	}
	public void setFeedBackStatusShare(int feedBackStatusShare) {
		this.feedBackStatusShare = feedBackStatusShare;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getTipId() {
		return tipId;
	}
	public void setTipId(String tipId) {
		this.tipId = tipId;
	}
}
