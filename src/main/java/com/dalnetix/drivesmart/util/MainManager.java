/*
 * Gates the app on device checks and reports failures through a single non-cancelable dialog
 * helper. canExecute runs the control check only in the "prod" environment,
 * checkSecurityApplications scans every installed package for the mock-location permission, and
 * canDoTheTrip tests one location when a resource flag enables it. The two startup checks show a
 * dialog whose OK button ends the app's own process, then return false. A single instance keeps
 * the first Context it was given, and the dialogs use that Context.
 */
package com.dalnetix.drivesmart.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainManager {

    private final String TAG = "MainManager";

    /************** SINGLETON **************/

    private Context context = null;
    private static MainManager instance = null;

    /**
     * Later calls return the first instance, and the context passed in is then ignored.
     */
    public static MainManager getInstance(Context context) {
        if (instance == null) {
            instance = new MainManager(context);
        }
        return instance;
    }

    public MainManager(Context context) {
        this.context = context;
    }

    private static final int DURATION_CAN_DO_TRIPS_PROCESS = 3 * 60 * 1000; // msec

    /**
     * The timers
     */

    private Timer timerTripDetection;

    /**
     * Outside "prod" (compared ignoring case) this always returns true without running the check.
     */
    public boolean canExecute() {
        boolean canExecute = true;
        if (Config.ENVIRONMENT.equalsIgnoreCase("prod")) {
            canExecute = isControlled();
        }
        return canExecute;
    }

    /**
     * Shows an error and returns false when UtilsControl reports that the device is under control.
     */
    private boolean isControlled() {
        boolean result = true;

        // A true answer from haveControl blocks execution and shows the rooted-device message with
        // killApp set.
        if (UtilsControl.haveControl()) {
            showErrorPopUp(context.getResources().getString(R.string.error_rooted_device_popup_message), true);
            result = false;
        }
        return result;
    }


    /**
     * Returns false and shows a process-ending dialog if any installed package requests
     * ACCESS_MOCK_LOCATION, except packages whose name starts with "com.dalnetix.drivesmart".
     */
    public boolean checkSecurityApplications() {

        List<ApplicationInfo> errorApps = new ArrayList<ApplicationInfo>();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;

        List<ApplicationInfo> packages = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            String packageName = applicationInfo.packageName;
            try {
                // The requested permissions are only filled in because GET_PERMISSIONS is passed;
                // a package with none yields null, which the next check skips.
                packageInfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_PERMISSIONS);
                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        // Packages under the app's own name prefix are exempt even when they
                        // request the permission.
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.startsWith("com.dalnetix.drivesmart")) {
                            errorApps.add(applicationInfo);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that can't be resolved by name is logged and skipped, so it never
                // blocks execution.
                Log.e(TAG, "Got exception " + e.getMessage());
            }
        }
        boolean canExecute = true;
        if (errorApps.size() > 0) {
            showErrorSecurityApplicationsPopUp(context, errorApps);
            canExecute = false;
        }

        return canExecute;
    }

    private void showErrorSecurityApplicationsPopUp(Context contextR, List<ApplicationInfo> errorApps) {
        PackageManager pm = contextR.getPackageManager();
        String appsNamesString = contextR.getResources().getString(R.string.error_security_apps_popup_message);

        for (int i = 0; i < errorApps.size(); i++) {
            try {
                // Each app becomes one " - label" line after the base message, so two apps give
                // "message - A\n - B\n"; when loading the label throws, the package name is used
                // instead.
                appsNamesString += " - " + errorApps.get(i).loadLabel(pm) + "\n";
            } catch (Exception e) {
                appsNamesString += " - " + errorApps.get(i).packageName + "\n";
            }
        }

        showErrorPopUp(appsNamesString, true);
    }

    public void showErrorPopUp(String message, final boolean killApp) {
        try {
            // The title is always the security-apps title, including when the rooted-device
            // message is shown, and the dialog can't be dismissed except by OK.
            new AlertDialog.Builder(context).setTitle(R.string.error_security_apps_popup_title).setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // With killApp false the OK button just closes the dialog.
                            if (killApp) {
                                int pid = android.os.Process.myPid();
                                android.os.Process.killProcess(pid);
                            }
                        }
                    }).show();
        } catch (Exception e) {
            // If the dialog can't be built or shown, the error is only printed, and the caller
            // still gets its false result.
            e.printStackTrace();
        }

    }

    /**
     * Cancelling, purging and clearing the field makes repeated calls harmless.
     */
    public void finishDetection() {
        if (timerTripDetection != null) {
            timerTripDetection.cancel();
            timerTripDetection.purge();
            timerTripDetection = null;
        }
    }

    public boolean canDoTheTrip(Location location) {
        Debugger.debug(TAG, "*********************************");

        boolean canDoTheTrip = true;

        // With the detector flag off, every location is accepted.
        if (context.getResources().getBoolean(R.bool.is_mock_locations_detector_enabled)) {
            if (UtilsAlgorithm.areMockLocationsEnabled(location)) {
                canDoTheTrip = false;
                Debugger.debug(TAG, " canDoTheTrip -> false");
            } else {
                Debugger.debug(TAG, "canDoTheTrip -> true");
            }
        } else {
            //Doing trip without alive check
            Debugger.debug(TAG, "canDoTheTrip -> true");
        }

        return canDoTheTrip;
    }

}
