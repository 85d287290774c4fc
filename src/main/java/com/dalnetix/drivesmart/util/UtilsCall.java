package com.dalnetix.drivesmart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalnetix.drivesmart.de.R;

/**
 * Places the call to the assistance service.
 */
public class UtilsCall {

	public interface OnCallListener {
		/**
		 * Called when the user confirms the call, just before it is placed.
		 */
		void onBeginCall();
	}

	/**
	 * Asks the user to confirm, then calls the number R.string.assistance_call_number. Without the
	 * phone permission it asks for it instead, and the user calls again once it is granted.
	 */
	public static void callAssistance(final Activity activity, final OnCallListener listener) {
		if (UtilsPermission.needRequestCallPhonePermissions(activity)) {
			return;
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.assistance_call_popup_title)
				.setMessage(R.string.assistance_call_popup_description)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.assistance_call_popup_button_call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onBeginCall();
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + activity.getString(R.string.assistance_call_number)));
						activity.startActivity(intent);
					}
				}).show();
	}
}
