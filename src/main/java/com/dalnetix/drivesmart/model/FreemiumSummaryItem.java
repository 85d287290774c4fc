/*
 * Holds a freemium test summary as plain mutable fields. It pairs the thresholds to meet (minimum
 * distance, score, trip count and consecutive weeks) with the values reached so far, and adds pass
 * and timeout flags, start and finish dates and a policy number. No method computes or compares
 * anything. Callers fill the fields through setters and read them back, so isTestPassed and
 * isTestPeriodTimeOut report whatever a caller last stored, not a check of the current values
 * against the criteria.
 */
package com.dalnetix.drivesmart.model;

import java.util.Date;

public class FreemiumSummaryItem {
	
	private double criteria_min_distance;
	private double criteria_score_min;
	private int criteria_trips_min;
	/**
	 * Explicitly 0, the same value the other numeric fields get by default, so an unset
	 * consecutive-weeks criterion reads as zero.
	 */
	private int criteria_week_consecutives_min = 0;
	
	private double current_insurance_score;
	private double current_total_distance;
	private int current_trips_number;
	private int current_remaining_day_trips;
	
	private int current_weeks;
	/**
	 * Starts false and changes only through setTestPassed.
	 */
	private boolean isTestPassed = false;
	
	/**
	 * Both dates are null until set; the getters hand back the stored Date object itself, so a
	 * caller that mutates it also changes this summary.
	 */
	private Date start_test_date;
	private Date finish_test_date;
	
	private String policyNumber;
	
	private boolean isTestPeriodTimeOut;
	
	public double getCriteria_min_distance() {
		return criteria_min_distance;
	}
	public void setCriteria_min_distance(double criteria_min_distance) {
		this.criteria_min_distance = criteria_min_distance;
	}
	public double getCriteria_score_min() {
		return criteria_score_min;
	}
	public void setCriteria_score_min(double criteria_score_min) {
		this.criteria_score_min = criteria_score_min;
	}
	public int getCriteria_trips_min() {
		return criteria_trips_min;
	}
	public void setCriteria_trips_min(int criteria_trips_min) {
		this.criteria_trips_min = criteria_trips_min;
	}
	public int getCriteria_week_consecutives_min() {
		return criteria_week_consecutives_min;
	}
	public void setCriteria_week_consecutives_min(int criteria_week_consecutives_min) {
		this.criteria_week_consecutives_min = criteria_week_consecutives_min;
	}
	/**
	 * This pair uses camel-case names, unlike the underscore style of the other accessors, so
	 * callers must use getCurrentInsuranceScore and setCurrentInsuranceScore for this field.
	 */
	public double getCurrentInsuranceScore() {
		return current_insurance_score;
	}
	public void setCurrentInsuranceScore(double current_insurance_score) {
		this.current_insurance_score = current_insurance_score;
	}
	public double getCurrent_total_distance() {
		return current_total_distance;
	}
	public void setCurrent_total_distance(double current_total_distance) {
		this.current_total_distance = current_total_distance;
	}
	public int getCurrent_trips_number() {
		return current_trips_number;
	}
	public void setCurrent_trips_number(int current_trips_number) {
		this.current_trips_number = current_trips_number;
	}
	public int getCurrent_remaining_day_trips() {
		return current_remaining_day_trips;
	}
	public void setCurrent_remaining_day_trips(int current_remaining_day_trips) {
		this.current_remaining_day_trips = current_remaining_day_trips;
	}
	public int getCurrent_weeks() {
		return current_weeks;
	}
	public void setCurrent_weeks(int current_weeks) {
		this.current_weeks = current_weeks;
	}
	public boolean isTestPassed() {
		return isTestPassed;
	}
	public void setTestPassed(boolean isTestPassed) {
		this.isTestPassed = isTestPassed;
	}
	public Date getStart_test_date() {
		return start_test_date;
	}
	public void setStart_test_date(Date start_test_date) {
		this.start_test_date = start_test_date;
	}
	public Date getFinish_test_date() {
		return finish_test_date;
	}
	public void setFinish_test_date(Date finish_test_date) {
		this.finish_test_date = finish_test_date;
	}
	public String getPolicyNumber() {
		return policyNumber;
	}
	public void setPolicyNumber(String policyNumber) {
		this.policyNumber = policyNumber;
	}

	public boolean isTestPeriodTimeOut() {
		return isTestPeriodTimeOut;
	}
	/**
	 * The setter name carries an Is prefix that the getter isTestPeriodTimeOut lacks; the flag
	 * starts false until this is called.
	 */
	public void setIsTestPeriodTimeOut(boolean isTestPeriodTimeOut) {
		this.isTestPeriodTimeOut = isTestPeriodTimeOut;
	}
}
