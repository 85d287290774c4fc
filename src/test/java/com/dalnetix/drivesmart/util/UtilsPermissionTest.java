/*
 * Checks, through Robolectric's shadow activity, that the location permission reads as blocked and
 * gets requested until granted, and that a check on several permissions fails while any one is
 * missing.
 */
package com.dalnetix.drivesmart.util;

import android.Manifest;
import android.app.Activity;

import com.dalnetix.drivesmart.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UtilsPermissionTest {

    @Test
    public void locationIsRequestedUntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A freshly set-up Robolectric activity has no permission granted, so the status reads
        // BLOCKED.
        assertEquals(UtilsPermission.BLOCKED,
                UtilsPermission.getPermissionStatus(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(UtilsPermission.needRequestLocationPermissions(activity));
        // needRequestLocationPermissions issues the request itself, and the shadow records it
        // under the driving request code.
        assertEquals(UtilsPermission.REQUEST_CODE_ASK_DRIVING_PERMISSIONS,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(UtilsPermission.needRequestLocationPermissions(activity));
        // CALL_PHONE stays ungranted, so hasPermissions is false even though location is now
        // granted.
        assertFalse(UtilsPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE));
    }
}
