/*
 * Drives the assistance call on a bare activity twice: first without the phone permission, then
 * with it granted and the dialog confirmed. Counting onBeginCall across both calls shows the
 * listener fires only once, after the permission is granted and the positive button is pressed.
 */
package com.dalnetix.drivesmart.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.de.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UtilsCallTest {

    private int calls;

    /** Without the phone permission it is asked for; with it, Call tells the session, then dials the number. */
    @Test
    public void callAssistanceAsksPermissionThenCallsTheNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UtilsCall.OnCallListener listener = new UtilsCall.OnCallListener() {
            @Override
            public void onBeginCall() {
                calls++;
            }
        };

        // The latest dialog before the call, possibly null, lets the test show that the call
        // without permission opens no new dialog.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        UtilsCall.callAssistance(activity, listener);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity).grantPermissions(Manifest.permission.CALL_PHONE);
        UtilsCall.callAssistance(activity, listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed number comes from a string resource, so the expected tel URI is built from
        // that same resource.
        assertEquals("tel:" + activity.getString(R.string.assistance_call_number), call.getDataString());
    }
}
