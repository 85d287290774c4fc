/*
 * Stand-in for Azure Mobile Engagement (com.microsoft.azure.engagement), which no registry serves.
 * Written from this app's calls (MainActivity), not from the library's code: it keeps what it is
 * given and reports to no service.
 */
package com.microsoft.azure.engagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * Keeps the configuration, the device id and the activity now in the foreground.
 */
public class EngagementAgent {

	/**
	 * Receives a result of the agent.
	 */
	public interface Callback<T> {
		void onResult(T result);
	}

	private static EngagementAgent instance;

	private EngagementConfiguration configuration;
	private String deviceId;
	private String currentActivityName;
	private Bundle currentActivityExtras;

	private EngagementAgent() {
	}

	public static synchronized EngagementAgent getInstance(Context context) {
		if (instance == null) {
			instance = new EngagementAgent();
		}
		return instance;
	}

	public void init(EngagementConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Gives the device id, made on the first call and kept afterwards.
	 */
	public void getDeviceId(Callback<String> callback) {
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
		}
		callback.onResult(deviceId);
	}

	/**
	 * Starts the session of an activity in the foreground, under the given name.
	 */
	public void startActivity(Activity activity, String activityName, Bundle extras) {
		currentActivityName = activityName;
		currentActivityExtras = extras;
	}

	/**
	 * Ends the session of the activity started last.
	 */
	public void endActivity() {
		currentActivityName = null;
		currentActivityExtras = null;
	}
}
