package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Experience of a user: points, level, and what is still missing for the next level. Part of a
 * FriendProfile, so it is serializable.
 */
public class UserPoints implements Serializable {

	private static final long serialVersionUID = -3184213964071540329L;

	private long points;
	/**
	 * Points still needed to reach the next level.
	 */
	private long nextLevel;
	private String nextLevelName;
	private float distance;
	private int sessions;
	private int level;
	private String levelName;
	private int bestScore;

	public long getPoints() {
		return points;
	}
	public void setPoints(long points) {
		this.points = points;
	}
	public long getNextLevel() {
		return nextLevel;
	}
	public void setNextLevel(long nextLevel) {
		this.nextLevel = nextLevel;
	}
	public String getNextLevelName() {
		return nextLevelName;
	}
	public void setNextLevelName(String nextLevelName) {
		this.nextLevelName = nextLevelName;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public int getSessions() {
		return sessions;
	}
	public void setSessions(int sessions) {
		this.sessions = sessions;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public int getBestScore() {
		return bestScore;
	}
	public void setBestScore(int bestScore) {
		this.bestScore = bestScore;
	}
}
