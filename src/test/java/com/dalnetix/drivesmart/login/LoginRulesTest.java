package com.dalnetix.drivesmart.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.StandInAccounts;
import com.dalnetix.drivesmart.Start;
import com.dalnetix.drivesmart.de.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the login and sign-up screens: account activation and the legal pages of the sign-up form. */
@RunWith(AppTestRunner.class)
public class LoginRulesTest {

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** A login before activation offers to resend the mail; once activated meanwhile, resending says so and frees the screen. */
    @Test
    public void resendAfterActivationSaysActivated() throws Exception {
        String email = "leo" + System.nanoTime() + "@example.com";
        StandInAccounts.post("newaccount", null, "data",
                StandInAccounts.b64(email + "|" + StandInAccounts.PASSWORD + "|false|de|||Leo|Berg|"), "appId", "DriveSmart_DE");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(StandInAccounts.PASSWORD);
        login.findViewById(R.id.btnDirect).performClick();
        Start.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog resend = ShadowAlertDialog.getLatestAlertDialog();

        StandInAccounts.activate(email);
        resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.activate_account_account_activated), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The privacy link of the sign-up form opens the legal page under the privacy title. */
    @Test
    public void signUpPrivacyLinkShowsPrivacyTitle() {
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        form.findViewById(R.id.txtPrivacyDE).performClick();
        Intent privacy = shadowOf(form).getNextStartedActivity();
        LegalsActivity legals = Robolectric.buildActivity(LegalsActivity.class, privacy).setup().get();
        assertEquals(legals.getString(R.string.settings_privacy),
                ((TextView) legals.findViewById(R.id.actionBarTitle)).getText().toString());
    }
}
