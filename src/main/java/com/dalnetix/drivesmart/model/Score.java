package com.dalnetix.drivesmart.model;

/**
 * Score of a trip from the original recorder (EventTracker.calcGlobalScore): the parts for turns,
 * braking and acceleration, and the global score, their sum.
 */
public class Score {

	private int turns;
	private int braking;
	private int acceleration;
	private int global;

	public int getTurns() {
		return turns;
	}
	public void setTurns(int turns) {
		this.turns = turns;
	}
	public int getBraking() {
		return braking;
	}
	public void setBraking(int braking) {
		this.braking = braking;
	}
	public int getAcceleration() {
		return acceleration;
	}
	public void setAcceleration(int acceleration) {
		this.acceleration = acceleration;
	}
	public int getGlobal() {
		return global;
	}
	public void setGlobal(int global) {
		this.global = global;
	}
}
