/*
 * Stand-in for Azure Mobile Engagement (com.microsoft.azure.engagement), which no registry serves.
 * Written from this app's calls (MainActivity), not from the library's code: it keeps what it is
 * given and reports to no service.
 */
package com.microsoft.azure.engagement;

import android.content.Context;

/**
 * Helpers for the {@link EngagementAgent}.
 */
public final class EngagementAgentUtils {

	private static final String ACTIVITY_SUFFIX = "Activity";

	private EngagementAgentUtils() {
	}

	/**
	 * This agent runs in the app's own process; it has no dedicated process.
	 */
	public static boolean isInDedicatedEngagementProcess(Context context) {
		return false;
	}

	/**
	 * The name an activity is reported under: its simple class name without the "Activity" suffix.
	 */
	public static String buildEngagementActivityName(Class<?> activityClass) {
		String name = activityClass.getSimpleName();
		if (name.endsWith(ACTIVITY_SUFFIX) && name.length() > ACTIVITY_SUFFIX.length()) {
			name = name.substring(0, name.length() - ACTIVITY_SUFFIX.length());
		}
		return name;
	}
}
