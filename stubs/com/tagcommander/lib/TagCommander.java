/*
 * Stand-in for TagCommander (com.tagcommander.lib), which no registry serves. Written from this
 * app's calls (TagCommanderCTagManager), not from the library's code: it sends nothing; it logs
 * the hits it is given as TCDebug sets.
 */
package com.tagcommander.lib;

import android.content.Context;
import android.util.Log;

/**
 * Sends the hits of one site's container.
 */
public class TagCommander {

	private static final String TAG = "TagCommander";

	private final int siteId;
	private final int containerId;

	public TagCommander(int siteId, int containerId, Context context) {
		this.siteId = siteId;
		this.containerId = containerId;
		if (TCDebug.logs(Log.DEBUG)) {
			Log.d(TAG, "site " + siteId + ", container " + containerId);
		}
	}

	/**
	 * Reloads the container's configuration; this stand-in has none to load.
	 */
	public void forceReload() {
		if (TCDebug.logs(Log.DEBUG)) {
			Log.d(TAG, "reload of container " + containerId);
		}
	}

	/**
	 * Sends a hit with the given variables.
	 */
	public void execute(TCAppVars appVars) {
		if (TCDebug.logsNotifications() && TCDebug.logs(Log.INFO)) {
			Log.i(TAG, "hit " + siteId + "/" + containerId + ": " + appVars);
		}
	}
}
