package com.dalnetix.drivesmart.model;

import java.util.Calendar;

/**
 * Data of a sign-up sent by WebServices.createNewAccount. An e-mail sign-up fills the name,
 * surname, user name, password and birthday; a social sign-up fills the social id and token.
 * Unset texts stay null.
 */
public class NewAccount {

	private String name;
	private String surname;
	/**
	 * The e-mail address of the account.
	 */
	private String userName;
	private String password;
	private String language;
	private Calendar birthday;
	private boolean newsletter;
	private String socialId;
	private String socialToken;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public Calendar getBirthday() {
		return birthday;
	}
	public void setBirthday(Calendar birthday) {
		this.birthday = birthday;
	}
	public boolean isNewsletter() {
		return newsletter;
	}
	public void setNewsletter(boolean newsletter) {
		this.newsletter = newsletter;
	}
	public String getSocialId() {
		return socialId;
	}
	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}
	public String getSocialToken() {
		return socialToken;
	}
	public void setSocialToken(String socialToken) {
		this.socialToken = socialToken;
	}
}
