package com.dalnetix.drivesmart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dalnetix.drivesmart.de.R;

/**
 * Network state checks made before server calls.
 */
public class UtilsConnection {

	/**
	 * @param context any context, the application context included
	 * @return true when the active network is connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Tells the user there is no connection; "Settings" opens the wireless settings.
	 * @param activity activity that shows the dialog
	 */
	public static void showNoConnectionDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.alert_dialog_title_connection_error)
				.setMessage(R.string.alert_dialog_message_no_internet)
				.setPositiveButton(R.string.alert_dialog_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.show();
	}
}
