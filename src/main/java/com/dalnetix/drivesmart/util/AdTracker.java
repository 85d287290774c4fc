package com.dalnetix.drivesmart.util;

import android.app.Activity;
import android.content.Context;

import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementAgentUtils;

import java.util.LinkedList;

/**
 * Analytics and error reports of the app. Events and the Google Analytics id of the country go to
 * {@link TagCommanderCTagManager}, the activities and screens shown to Azure Mobile Engagement, and
 * every call, errors included, is logged through Debugger.
 */
public class AdTracker {

	private static final String TAG = "AdTracker";

	/**
	 * How many of the latest breadcrumbs go with an error report
	 */
	private static final int MAX_BREADCRUMBS = 10;

	private static final LinkedList<String> breadcrumbs = new LinkedList<String>();

	public static void initialize(Context context) {
		Debugger.debug(TAG, "initialize " + context.getPackageName());
	}

	public static void onActivityCreated(Activity activity) {
		Debugger.debug(TAG, "created " + activity.getClass().getSimpleName());
	}

	/**
	 * Starts the Engagement session of the activity, under its Engagement name.
	 */
	public static void onActivityStart(Activity activity) {
		Debugger.debug(TAG, "start " + activity.getClass().getSimpleName());
		EngagementAgent.getInstance(activity).startActivity(activity,
				EngagementAgentUtils.buildEngagementActivityName(activity.getClass()), null);
	}

	public static void onActivityStop(Activity activity) {
		Debugger.debug(TAG, "stop " + activity.getClass().getSimpleName());
		EngagementAgent.getInstance(activity).endActivity();
	}

	/**
	 * Reports the fragment now shown in the slide menu activity as the current screen.
	 */
	public static void onFragmentAdded(SlideMenuFragment fragment) {
		Debugger.debug(TAG, "screen " + fragment.getClass().getSimpleName());
		EngagementAgent.getInstance(fragment.getActivity()).startActivity(fragment.getActivity(),
				fragment.getClass().getSimpleName(), null);
	}

	/**
	 * S4M analytics takes its settings from the activity; this build holds no S4M library, so the
	 * call is only logged.
	 */
	public static void setS4MAnalytics(Activity activity) {
		Debugger.debug(TAG, "S4M analytics for " + activity.getClass().getSimpleName());
	}

	/**
	 * @param trackingId Google Analytics id of the user's country (googleanalytics_key_<country>)
	 */
	public static void setTrackingId(Activity activity, String trackingId) {
		Debugger.debug(TAG, "tracking id " + trackingId);
		TagCommanderCTagManager.GA_TRACKING_ID = trackingId;
	}

	/**
	 * Sends an action event whose technical name is the event id and whose names are the label.
	 * @param name event id, e.g. "sessions_list"
	 * @param label description of the event
	 */
	public static void trackEvent(String name, String label) {
		Debugger.debug(TAG, "event " + name + ": " + label);
		TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(TagCommanderCTagManager.CLICK_ACTION,
				label, label, name);
	}

	/**
	 * Records a step, sent with the next error report.
	 */
	public static synchronized void leaveBreadcrumb(String breadcrumb) {
		Debugger.debug(TAG, "breadcrumb " + breadcrumb);

		breadcrumbs.add(breadcrumb);
		if (breadcrumbs.size() > MAX_BREADCRUMBS)
			breadcrumbs.removeFirst();
	}

	public static synchronized void logError(Exception exception, String message) {
		Debugger.error(TAG, message + " after " + breadcrumbs, exception);
	}

	/**
	 * @param name error name, e.g. a ServiceError
	 * @param message what went wrong, e.g. the failed request
	 */
	public static synchronized void logError(String name, String message) {
		Debugger.error(TAG, name + ": " + message + " after " + breadcrumbs);
	}
}
