/*
 * Stand-in for MobileAppTracker (com.mobileapptracker), which no registry serves. Written from this
 * app's calls (MainActivity), not from the library's code: it keeps what it is given and counts the
 * sessions it is told of, reporting to no service.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

/**
 * Measures app sessions for an advertiser.
 */
public class MobileAppTracker {

	private static MobileAppTracker instance;

	private final String advertiserId;
	private final String conversionKey;
	private String referralPackage;
	private String referralUrl;
	private String googleAdvertisingId;
	private boolean limitAdTracking;
	private int sessions;

	private MobileAppTracker(String advertiserId, String conversionKey) {
		this.advertiserId = advertiserId;
		this.conversionKey = conversionKey;
	}

	/**
	 * Makes the tracker that {@link #getInstance()} returns from then on.
	 */
	public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		instance = new MobileAppTracker(advertiserId, conversionKey);
		return instance;
	}

	public static synchronized MobileAppTracker getInstance() {
		return instance;
	}

	/**
	 * Keeps the package that started the activity and the link it was started with.
	 */
	public void setReferralSources(Activity activity) {
		referralPackage = activity.getCallingPackage();
		referralUrl = activity.getIntent() != null ? activity.getIntent().getDataString() : null;
	}

	public void setGoogleAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled) {
		googleAdvertisingId = advertisingId;
		limitAdTracking = isLimitAdTrackingEnabled;
	}

	/**
	 * Counts one more session.
	 */
	public void measureSession() {
		sessions++;
	}
}
