/*
 * Runs start-up device checks and blocks the app when one fails. isSecurityPassed first checks for
 * root in the prod environment. If that passed and a resource flag enables it, it then scans
 * installed packages for ones requesting the mock-location permission. A failed check shows a
 * non-cancelable dialog whose only button kills the process, and returns false. getInstance keeps
 * one shared object but swaps in the newest context on every call, so dialogs and package queries
 * use the latest one.
 */
package com.dalnetix.drivesmart.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.de.R;

import java.util.ArrayList;
import java.util.List;

public class SecurityManager {

    private Context context;
    private final String TAG = "SecurityManager";

    private static SecurityManager instance = null;


    public SecurityManager(Context context) {
        this.context = context;
    }

    /**
     * The constructor is public as well, so objects built with it directly are separate from this
     * shared one.
     */
    public static SecurityManager getInstance(Context context){
        if(instance == null){
            instance = new SecurityManager(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    public boolean isSecurityPassed(){
        boolean passed = true;

        // Any ENVIRONMENT value other than prod, in any letter case, skips the root check and
        // leaves passed true.
        if(Config.ENVIRONMENT.equalsIgnoreCase("prod")) {
            passed = isRooted();
        }

        // Skipping the package scan after a root failure keeps a second dialog from being shown.
        if(passed) {
            if (context.getResources().getBoolean(R.bool.is_mock_locations_detector_enabled)) {
                passed = checkSecurityApplications();
            }
        }

        return passed;
    }

    /* Returns false (and shows an error popup) when the device is rooted */
    private boolean isRooted(){
        // Returns the passed value: true when Root.isRooted reports false, false after the popup
        // otherwise.
        boolean passed = true;

        if (Root.isRooted()) {
            showErrorPopUp(context.getResources().getString(R.string.error_rooted_device_popup_message));
            passed = false;
        }

        return passed;
    }

    public boolean checkSecurityApplications() {
        boolean passed = true;

        List<ApplicationInfo> errorApps = new ArrayList<ApplicationInfo>();
        PackageManager pm = context.getPackageManager();

        // GET_META_DATA only shapes this listing; permissions are fetched per package below with
        // GET_PERMISSIONS.
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,PackageManager.GET_PERMISSIONS);
                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                // A package that requests no permissions has a null array and is skipped.
                if(requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        // Packages starting with the app's own prefix are exempt. The loop does
                        // not stop at a match, so a permission listed twice would add the app
                        // twice.
                        if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !applicationInfo.packageName.startsWith("com.dalnetix.drivesmart")) {
                            errorApps.add(applicationInfo);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be looked up is logged and left out of the results.
                Log.e(TAG, "Got exception " + e.getMessage());
            }
        }

        if(errorApps.size() > 0){
            showErrorSecurityApplicationsPopUp(context, errorApps);
            passed = false;
        }

        return passed;
    }

    private void showErrorSecurityApplicationsPopUp(Context context, List<ApplicationInfo> conflictApps) {
        PackageManager pm = context.getPackageManager();

        // Build the message listing the conflicting applications:
        String message = context.getResources().getString(R.string.error_security_apps_popup_message);

        for(int i = 0; i < conflictApps.size(); i++){
            try{
                // Each app adds a line of the form " - label". If loading the label throws, the
                // package name is used instead.
                message += " - " + conflictApps.get(i).loadLabel(pm) + "\n";
            } catch(Exception e){
                message += " - " + conflictApps.get(i).packageName + "\n";
            }
        }

        showErrorPopUp(message);
    }

    public void showErrorPopUp(String msg) {
        try {
            // The dialog always uses the security-apps title, also for the rooted-device message,
            // and setCancelable(false) stops the back key from dismissing it.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error_security_apps_popup_title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Ends the process at once instead of finishing activities, so the app
                            // cannot continue past a failed check.
                            android.os.Process.killProcess(android.os.Process.myPid());

                        }
                    })
                    .show();
        } catch (Exception e) {
            // Failures while building or showing the dialog are only printed, so the method
            // returns normally without a dialog on screen.
            e.printStackTrace();
        }
    }
}
