package com.dalnetix.drivesmart.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;

import java.util.Date;

/**
 * Application-level helpers for version strings, date sanity checks and form validation.
 */
public class UtilsApplication {
	/**
	 * Get the application name followed by its versionName
	 * 
	 * @param context
	 */
	public static String getAppVersion(Context context) {
		// Returns "<app name> <versionName>", or null if the package lookup fails.
		try {
			PackageInfo pInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return context.getResources().getString(R.string.app_name)
					+ " "
					+ pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getAppVersionOnly(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

    public static String getAppOnlyVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Checks whether the current date is after the most recent trip.
	 * Always valid when the device uses automatic time.
	 */
	@TargetApi(17)
	public static boolean checkValidDate(Date currentDate) {
		// Any exception while reading settings or persistence counts as a valid date.
		try {
			Context lContext = Application.getContext();
			
			// AUTO_TIME moved from Settings.System to Settings.Global after API 16, so the older
			// key is read only up to Jelly Bean.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				if (Settings.System.getInt(lContext.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1) {
					return true;
				}
			} else {
				if (Settings.Global.getInt(lContext.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1) {
					return true;
				}
			}
			Trip lastTrip = Persistence.getLastTrip();
			// Strictly before: a date equal to the last trip's start is still valid. With no
			// stored trip or start date, any date passes.
			if (lastTrip != null && lastTrip.getStartDate() != null && currentDate.before(lastTrip.getStartDate())) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Validates that the string is a correct policy number.
	 * @param policy
	 * @param isFillable Indicates if the policy number is optional. In that case, an empty string will be a valid policy number.
	 * @return 0 when valid, else the string resource id of the error message.
	 */
	public static int isCorrectPolicyNumber(String policy, boolean isFillable) {
		// Exactly 11 characters is required. An empty string is accepted only when the field is
		// optional, and a null policy throws.
		if ((isFillable && policy.length() == 0) || policy.length() == 11) {
			return 0;
		} else {
			return R.string.freemium_register_form_error_invalid_policy_number;
		}
	}
}
