/*
 * Checks and requests Android runtime permissions for the driving features. Each needRequest
 * method does nothing below Marshmallow and returns false. On newer systems it calls
 * ActivityCompat.requestPermissions when a permission is missing and returns true; the outcome
 * arrives later through the activity's permission result callback. The combined check uses
 * hasPermissions with request code 1, and the single-permission checks use getPermissionStatus
 * with REQUEST_CODE_ASK_DRIVING_PERMISSIONS.
 */
package com.dalnetix.drivesmart.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Helper methods for checking and requesting runtime permissions
 */
public class UtilsPermission {
    /**
     * Listener contract that reports denial or acceptance together with the request code involved.
     */
    public interface onDrivingPermissionResponse {
        void onPermissionsDenied(int requestCode);
        void onPermissionsAccepted(int requestCode);
    }

    private static final String TAG = "UtilsPermission";

    public static final int REQUEST_CODE_ASK_DRIVING_PERMISSIONS = 124;

    /**
     * These are the values getPermissionStatus returns; the source-retained PermissionStatus
     * annotation only lets lint check that nothing else is used.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int BLOCKED = 2;

    @IntDef(value={GRANTED, DENIED, BLOCKED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionStatus {}

    /**
     * Asks for all six permissions in one request when any of them is missing, using request code
     * 1 rather than REQUEST_CODE_ASK_DRIVING_PERMISSIONS.
     */
    public static boolean needRequestAllPermissions(Activity act) {
        boolean requestPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH};
            // The check only needs a Context, but the request itself must go through the Activity.
            if (!UtilsPermission.hasPermissions(act.getBaseContext(), permissions)) {
                ActivityCompat.requestPermissions(act, permissions, 1);
                requestPermissions = true;
            }
        }

        return requestPermissions;
    }

    /**
     * Requests ACCESS_FINE_LOCATION alone; the four methods below repeat the same flow, each for
     * one other permission.
     */
    public static boolean needRequestLocationPermissions(Activity act) {
        boolean requestPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            int permissionStatus = UtilsPermission.getPermissionStatus(
                    act, permissions[0]);
            // Both DENIED and BLOCKED trigger a request; for a BLOCKED permission the system may
            // return a denial without showing any dialog.
            if (permissionStatus != GRANTED) {
                ActivityCompat.requestPermissions(act, permissions, REQUEST_CODE_ASK_DRIVING_PERMISSIONS);
                requestPermissions = true;
            }
        }
        return requestPermissions;
    }

    public static boolean needRequestGetAccountsPermissions(Activity act) {
        boolean requestPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.GET_ACCOUNTS};
            int permissionStatus = UtilsPermission.getPermissionStatus(
                    act, permissions[0]);
            if (permissionStatus != GRANTED) {
                ActivityCompat.requestPermissions(act, permissions, REQUEST_CODE_ASK_DRIVING_PERMISSIONS);
                requestPermissions = true;
            }
        }
        return requestPermissions;
    }

    public static boolean needRequestStoragePermissions(Activity act) {
        boolean requestPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int permissionStatus = UtilsPermission.getPermissionStatus(
                    act, permissions[0]);
            if (permissionStatus != GRANTED) {
                ActivityCompat.requestPermissions(act, permissions, REQUEST_CODE_ASK_DRIVING_PERMISSIONS);
                requestPermissions = true;
            }
        }
        return requestPermissions;
    }

    public static boolean needRequestReadPhonePermissions(Activity act) {
        boolean requestPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            int permissionStatus = UtilsPermission.getPermissionStatus(
                    act, permissions[0]);
            if (permissionStatus != GRANTED) {
                ActivityCompat.requestPermissions(act, permissions, REQUEST_CODE_ASK_DRIVING_PERMISSIONS);
                requestPermissions = true;
            }
        }

        return requestPermissions;
    }

    public static boolean needRequestCallPhonePermissions(Activity act) {
        boolean requestPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
            int permissionStatus = UtilsPermission.getPermissionStatus(
                    act, permissions[0]);
            if (permissionStatus != GRANTED) {
                ActivityCompat.requestPermissions(act, permissions, REQUEST_CODE_ASK_DRIVING_PERMISSIONS);
                requestPermissions = true;
            }
        }
        return requestPermissions;
    }

    /**
     * Returns true for a null context, a null array or an empty array, and false at the first
     * permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @PermissionStatus
    public static int getPermissionStatus(Activity activity, String androidPermissionName) {
        // A permission that is not granted and has no rationale counts as BLOCKED. The rationale
        // call also returns false before the first request, so a never-asked permission reads as
        // BLOCKED too.
        if(ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName)){
                return BLOCKED;
            }

            return DENIED;
        }
        return GRANTED;
    }
}
