package com.dalnetix.drivesmart.model;

import com.dalnetix.drivesmart.util.UtilsDate;

import java.util.Calendar;

/**
 * Profile of the logged-in user. Texts stay null until set, the vehicle combustion is a
 * CombustionTypes code (0 until set), and the birthday stays null until a valid date is set.
 */
public class UserProfile {

	private String userId;
	private String email;
	private String firstName;
	private String lastName;
	private Calendar birthday;
	private String phone;
	private String addressNumber;
	private String addressStreet;
	private String addressCity;
	private String addressPostcode;
	/**
	 * Language code, "ll" or "ll_CC".
	 */
	private String language;
	private String country;
	private boolean newsLetterUpdates;
	private String vehicleBrand;
	private String vehicleVersion;
	private int vehicleCombustion;
	private UserPoints userPoints;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	/**
	 * First and last name separated by a space, leaving out a missing part. Gives "" when both are
	 * missing.
	 */
	public String getFullName() {
		return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
	}
	public Calendar getBirthday() {
		return birthday;
	}
	public void setBirthday(Calendar birthday) {
		this.birthday = birthday;
	}
	/**
	 * Sets the birthday from its text, "dd-MM-yyyy" as the server sends it and as it is stored
	 * (R.string.birthdate_date_format). Null, empty or unreadable text clears the birthday.
	 */
	public void setBirthday(String birthday) {
		this.birthday = UtilsDate.getCalendarFromStringTime(birthday);
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddressNumber() {
		return addressNumber;
	}
	public void setAddressNumber(String addressNumber) {
		this.addressNumber = addressNumber;
	}
	public String getAddressStreet() {
		return addressStreet;
	}
	public void setAddressStreet(String addressStreet) {
		this.addressStreet = addressStreet;
	}
	public String getAddressCity() {
		return addressCity;
	}
	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}
	public String getAddressPostcode() {
		return addressPostcode;
	}
	public void setAddressPostcode(String addressPostcode) {
		this.addressPostcode = addressPostcode;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public boolean getNewsLetterUpdates() {
		return newsLetterUpdates;
	}
	public void setNewsLetterUpdates(boolean newsLetterUpdates) {
		this.newsLetterUpdates = newsLetterUpdates;
	}
	public String getVehicleBrand() {
		return vehicleBrand;
	}
	public void setVehicleBrand(String vehicleBrand) {
		this.vehicleBrand = vehicleBrand;
	}
	public String getVehicleVersion() {
		return vehicleVersion;
	}
	public void setVehicleVersion(String vehicleVersion) {
		this.vehicleVersion = vehicleVersion;
	}
	public int getVehicleCombustion() {
		return vehicleCombustion;
	}
	public void setVehicleCombustion(int vehicleCombustion) {
		this.vehicleCombustion = vehicleCombustion;
	}
	public UserPoints getUserPoints() {
		return userPoints;
	}
	public void setUserPoints(UserPoints userPoints) {
		this.userPoints = userPoints;
	}
}
