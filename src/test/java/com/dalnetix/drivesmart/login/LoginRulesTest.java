package com.dalnetix.drivesmart.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.CheckBox;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the login and sign-up screens: account activation, password reset, and the terms and legal pages of the sign-up form. */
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
        newAccount(email);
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

    /** A password reset for an address with a plus sign, sent in the query of a GET, reaches that account. */
    @Test
    public void forgottenPasswordOfAPlusAddressIsSent() throws Exception {
        String email = "leo+car" + System.nanoTime() + "@example.com";
        newAccount(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(email);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(login.getString(R.string.login_forgot_password_request_sent),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** In this DE build, sign-up with its two boxes ticked, terms and privacy, creates the account. */
    @Test
    public void signUpWithTheTwoDEBoxesCreatesTheAccount() throws Exception {
        String email = "mia" + System.nanoTime() + "@example.com";
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txtName)).setText("Mia");
        ((EditText) form.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.txtPassword)).setText(StandInAccounts.PASSWORD);
        ((EditText) form.findViewById(R.id.txtConfirm)).setText(StandInAccounts.PASSWORD);
        form.onDateSelected(new GregorianCalendar(1990, Calendar.MARCH, 5));
        ((CheckBox) form.findViewById(R.id.checkTermsDE)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.checkPrivacyDE)).setChecked(true);
        form.findViewById(R.id.btnDirect).performClick();
        Start.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(email, shadowOf(form).getNextStartedActivity().getStringExtra(CreateAccountActivity.KEY_CREATED_EMAIL));
    }

    /** The sign-up form's birthday picker, rebuilt with the form (as after a change of the device's settings), fills in the day. */
    @Test
    public void signUpBirthdayPickerWorksAfterARebuild() {
        ActivityController<CreateAccountActivity> controller = Robolectric.buildActivity(CreateAccountActivity.class).setup();
        controller.get().findViewById(R.id.table_birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CreateAccountActivity form = controller.recreate().get();
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("dialog");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(1990, Calendar.MARCH, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DateFormat.format(form.getString(R.string.birthdate_date_format), new GregorianCalendar(1990, Calendar.MARCH, 5)),
                ((TextView) form.findViewById(R.id.txtBirthday)).getText().toString());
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

    /** Creates an account, not yet activated, as the sign-up form sends it. */
    private static void newAccount(String email) throws Exception {
        StandInAccounts.post("newaccount", null, "data",
                StandInAccounts.b64(email + "|" + StandInAccounts.PASSWORD + "|false|de|||Leo|Berg|"), "appId", "DriveSmart_DE");
    }
}
