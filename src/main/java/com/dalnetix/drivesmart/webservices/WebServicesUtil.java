/*
 * Shows and hides a single shared modal progress dialog, maps ServiceError values to string
 * resources for an error alert, and checks email syntax with a regex. The dialog lives in a static
 * field, so a second show is ignored until hide clears it.
 */
package com.dalnetix.drivesmart.webservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServicesUtil {
	
	private final static String TAG = "WebServicesUtil";

	private static ProgressDialog progressView;
	
	public static void showConnectingDialog(Context context) {
		showConnectingDialog(context, R.string.ws_connecting);
	}
	
	public static void showConnectingDialog(Context context, int resText) {
		// If building or showing the dialog throws, the field is reset so that a later call can
		// try again.
		if (progressView == null) {
			try {
			    progressView = new ProgressDialog(context);
			    progressView.setMessage(context.getString(resText));
			    progressView.setCancelable(false);
			    progressView.setCanceledOnTouchOutside(false);
			    progressView.show();
			} catch (Exception e) {
				progressView = null;
			}
		}
	}
	
	public static void hideConnectingDialog() {
		// The field is cleared even when the dialog is no longer showing, which allows the next
		// show to create a fresh one.
		if(progressView != null) {
			if (progressView.isShowing()) {
				try {
					progressView.dismiss();
				} catch (Exception e) { }
			}
			progressView = null;
		}
	}
	
	/**
	 * Returns -1 for ServiceErrorNone, which is not a valid resource ID; a null or unlisted error
	 * gets ws_unknown_error, because every branch overwrites the initial default.
	 */
	public static int getDefaultMessageForServiceError(ServiceError serviceError) {
		int res = R.string.ws_server_unavailable;
		if(serviceError == ServiceError.ServiceErrorNone) {
			res = -1;
		} else if(serviceError == ServiceError.ServiceErrorAuthentication) {
			res = R.string.ws_incorrenct_password;
		} else if(serviceError == ServiceError.ServiceErrorUserNotFound) {
			res = R.string.ws_incorrenct_user_or_password;
		} else if(serviceError == ServiceError.ServiceErrorConnection) {
			res = R.string.ws_communication_error;
		} else if(serviceError == ServiceError.ServiceErrorInvalidResponse
				||serviceError == ServiceError.ServiceErrorServerError) {
			res = R.string.ws_server_unavailable;
		} else if (serviceError == ServiceError.ServiceErrorInvalidSocialUser) {
			res = R.string.login_error_social_net;
		} else if (serviceError == ServiceError.ServiceErrorExistingMail) {
			res = R.string.create_account_error_email_in_use;
		} else if (serviceError == ServiceError.ServiceErrorAccountNoActivated) {
			res = R.string.login_account_not_activated;
		} else {
			res = R.string.ws_unknown_error;
		}
		return res;
	}
	
	public static void showAlertWithDefaultErrorMessage(Activity activity, ServiceError serviceError) {
		// Nothing is shown when the activity is null or finishing, since a dialog cannot attach to
		// a finishing window.
		if (activity != null && !activity.isFinishing()) {
			new AlertDialog.Builder(activity)
			.setTitle(R.string.general_error).setMessage(getDefaultMessageForServiceError(serviceError)).setPositiveButton(R.string.general_ok, null).show();
		}
	}

	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = 
		    Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

	public static boolean validateEmail(String emailStr) {
	     Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(emailStr);
	     return matcher.find();
	}
}
