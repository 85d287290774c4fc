package com.dalnetix.drivesmart.model;

/**
 * A rule that gave experience points to a trip. ScoreFragment hands the badges the trip unlocked,
 * in order, to the rules with id 0.
 */
public class Rule {

	private int id;
	private String text;
	private int points;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
}
