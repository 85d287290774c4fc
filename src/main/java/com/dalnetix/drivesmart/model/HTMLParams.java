package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Holds the parameters used to show the HTML information for TERMS and
 * PRIVACY acceptance.
 */
public class HTMLParams implements Serializable{
	
	/** Default serial version UID. */
	private static final long serialVersionUID = -2608167285879511980L;

	/** The terms accepted. */
	private boolean termsAccepted;
	
	/** The privacy accepted. */
	private boolean privacyAccepted;
	/**
	 * The global url.
	 */
	private String url;
	
	/** The title id. */
	private int titleId;
	
	/** The local url. */
	private String local_url;
	
	/**
	 * Checks if is terms accepted.
	 *
	 * @return true, if is terms accepted
	 */
	public boolean areTermsAccepted() {
		// Both acceptance flags are false until their setters are called. The getters use an "are"
		// prefix, so java.beans introspection does not treat them as boolean properties.
		return termsAccepted;
	}
	
	/**
	 * Sets the terms accepted.
	 *
	 * @param accepted the new terms accepted
	 */
	public void setTermsAccepted(boolean accepted){
		this.termsAccepted = accepted;
	}
	
	/**
	 * Checks if is privacy accepted.
	 *
	 * @return true, if is privacy accepted
	 */
	public boolean arePrivacyAccepted() {
			return privacyAccepted;
	}
	
	/**
	 * Sets the privacy accepted.
	 *
	 * @param accepted the new privacy accepted
	 */
	public void setPrivacyAccepted(boolean accepted){
		this.privacyAccepted = accepted;
	}
	
	
	/**
	 * Gets the url.
	 *
	 * @return the url
	 */
	public String getUrl() {
		// url and local_url are independent. Neither getter falls back to the other, so each
		// returns null until set.
		return url;
	}
	
	/**
	 * Sets the url.
	 *
	 * @param url the new url
	 */
	public void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * Gets the title id.
	 *
	 * @return the title id
	 */
	public int getTitleId() {
		// Returns 0 until setTitleId is called. Android never assigns 0 as a resource id.
		return titleId;
	}
	
	/**
	 * Sets the title id.
	 *
	 * @param id the new title id
	 */
	public void setTitleId(int id){
		this.titleId = id;
	}
	
	
	/**
	 * Gets the local url.
	 *
	 * @return the local url
	 */
	public String getLocalUrl(){
		return this.local_url;
	}
	
	/**
	 * Sets the local url.
	 *
	 * @param local_url the new local url
	 */
	public void setLocalUrl(String local_url){
		this.local_url = local_url;
	}
	
}
