package com.dalnetix.drivesmart.model;

/**
 * Entry of the friends, community and likers lists. The flags give the state of the friendship
 * that the lists show; all of them are false until set.
 */
public class Friend extends Person {

	private static final long serialVersionUID = -1630151873917460862L;

	private String email;
	private String addressNumber;
	private String addressPostcode;
	private String addressStreet;
	private String phone;
	/**
	 * Id of the user in the social network the list came from.
	 */
	private String socialID;
	private boolean connectRequestReceived;
	private boolean connectRequestSent;
	private boolean connected;
	private boolean usingApp;
	private boolean myFriend;

	public void setEmail(String email) {
		this.email = email;
	}
	public void setAddressNumber(String addressNumber) {
		this.addressNumber = addressNumber;
	}
	public void setAddressPostcode(String addressPostcode) {
		this.addressPostcode = addressPostcode;
	}
	public void setAddressStreet(String addressStreet) {
		this.addressStreet = addressStreet;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getSocialID() {
		return socialID;
	}
	public void setSocialID(String socialID) {
		this.socialID = socialID;
	}
	public boolean isConnectRequestReceived() {
		return connectRequestReceived;
	}
	public void setConnectRequestReceived(boolean connectRequestReceived) {
		this.connectRequestReceived = connectRequestReceived;
	}
	public boolean isConnectRequestSent() {
		return connectRequestSent;
	}
	public void setConnectRequestSent(boolean connectRequestSent) {
		this.connectRequestSent = connectRequestSent;
	}
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	public boolean isUsingApp() {
		return usingApp;
	}
	public void setUsingApp(boolean usingApp) {
		this.usingApp = usingApp;
	}
	public boolean isMyFriend() {
		return myFriend;
	}
	public void setMyFriend(boolean myFriend) {
		this.myFriend = myFriend;
	}
}
