package com.dalnetix.drivesmart.util;

import android.content.Context;

/**
 * Network check of NetworkChangeReceiver.
 */
public class UtilsNetwork {

	/**
	 * @return true when the active network is connected, see {@link UtilsConnection#isNetworkAvailable(Context)}
	 */
	public static boolean isConnected(Context context) {
		return UtilsConnection.isNetworkAvailable(context);
	}
}
