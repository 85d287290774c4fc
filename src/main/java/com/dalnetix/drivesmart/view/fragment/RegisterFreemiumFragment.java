/*
 * Collects and sends a sign-up for a free test period. The form is prefilled from the stored
 * profile; the birthday comes from a date picker dialog, and the terms checkbox can be ticked by a
 * result from LegalsActivity. validateInformationAndSend checks the fields in a fixed order and
 * shows the first failure; if none fails, it sends everything to the web service with this
 * fragment as callback. onWebServiceResponse picks the message, updates the freemium status on
 * success, and after OK moves the user to the evaluation screen. For the "DriveSmart_DE" app id
 * the terms row is hidden and the terms count as accepted.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.login.LegalsActivity;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class RegisterFreemiumFragment extends SlideMenuFragment implements View.OnClickListener, BirthdayDatePickerDialogFragment.onDaySelectedListener, WebServiceRequest.WebServicesCallback {

    private final static String TAG = RegisterFreemiumFragment.class.getSimpleName();
    /**
     * Request code for LegalsActivity; onActivityResult ticks the terms checkbox when a result
     * with this code comes back with RESULT_OK.
     */
    public static final int REQUEST_TERMS_ACCEPTED = 13579;

    private TextView txtTerms;
    private TextView txtFirstNameDriver;
    private TextView txtLastNameDriver;
    private TextView txtEmailDriver;
    private TextView txtDateBirthDriver;
    private TextView txtLicensePlate;
    private TextView txtPolicyNumber;
    private CheckBox checkTerms;

    private BirthdayDatePickerDialogFragment datePickerDialog;
    /**
     * Null until it is prefilled from the profile or picked. Opening the picker while it is null
     * sets it to today, which validation rejects because its year equals the current year.
     */
    private Calendar birthday_date;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.freemium_register_form_title);

        AdTracker.trackEvent("freemium_register_form", "Freemium register form");

        View gv = inflater.inflate(R.layout.fragment_register_freemium, null);

        UserProfile user = Persistence.getUserProfile();

        txtTerms = (TextView) gv.findViewById(R.id.txtTerms);
        // Underlines the part of the terms text that names the terms and conditions, marking it as
        // the tappable link handled in onClick.
        UtilsView.underlineContainedStringInTextView(txtTerms, getResources().getString(R.string.freemium_register_form_terms_and_conditions_read_underline), true, null);

        txtFirstNameDriver = (TextView) gv.findViewById(R.id.txtFirstNameDriver);
        txtLastNameDriver = (TextView) gv.findViewById(R.id.txtLastNameDriver);
        txtEmailDriver = (TextView) gv.findViewById(R.id.txtEmailDriver);
        txtDateBirthDriver = (TextView) gv.findViewById(R.id.txtDateBirthDriver);
        txtLicensePlate = (TextView) gv.findViewById(R.id.txtLicensePlate);
        txtPolicyNumber = (TextView) gv.findViewById(R.id.txtPolicyNumber);
        checkTerms = (CheckBox) gv.findViewById(R.id.checkTerms);

        txtEmailDriver.setText(user.getEmail());
        txtFirstNameDriver.setText(user.getFirstName());
        txtLastNameDriver.setText(user.getLastName());
        // The birthday field and birthday_date are filled only when the profile has a birthday,
        // and both use the same format as onDateSelected.
        if (user.getBirthday() != null) {
            String txt_date = (String) DateFormat.format(getString(R.string.birthdate_date_format), user.getBirthday());
            txtDateBirthDriver.setText(txt_date);
            birthday_date = user.getBirthday();
        }

        gv.findViewById(R.id.btnDateBirthDriver).setOnClickListener(this);
        txtTerms.setOnClickListener(this);
        gv.findViewById(R.id.btnCreateFreemiumAccount).setOnClickListener(this);

        // For this app id the terms row is hidden, and validateInformationAndSend treats the terms
        // as accepted for the same id.
        if (Config.APP_ID.equalsIgnoreCase("DriveSmart_DE")) {
            gv.findViewById(R.id.trTerms).setVisibility(View.GONE);
        }

        return gv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sliding menu is turned off while the registration form is shown.
        disableSlidingMenu();
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnCreateFreemiumAccount:
            validateInformationAndSend();
            break;

        case R.id.txtTerms:
            Intent intent = new Intent(getActivity(), LegalsActivity.class);
            intent.putExtra("titleId", R.string.settings_terms);
            intent.putExtra("folderName", "termsandconditions");
            intent.putExtra("name", "TermsAndConditions");
            // Started through the activity with REQUEST_TERMS_ACCEPTED, so the result is tied to
            // this request code.
            getActivity().startActivityForResult(intent, REQUEST_TERMS_ACCEPTED);
            break;
        case R.id.btnDateBirthDriver:
            // With no birthday yet, the picker opens at today's date moved back by the minimum
            // age. If that age were 18, it would open 18 years before the current year. A known
            // birthday is shown unchanged.
            int minimum_age = 0;
            if (birthday_date == null) {
                birthday_date = Calendar.getInstance();
                minimum_age = getResources().getInteger(R.integer.freemium_minimum_age);
            }
            // This fragment is the listener, so a chosen date arrives in onDateSelected.
            this.datePickerDialog = new BirthdayDatePickerDialogFragment(birthday_date.get(Calendar.YEAR) - minimum_age, birthday_date.get(Calendar.MONTH), birthday_date.get(Calendar.DAY_OF_MONTH), this);

            showDialog(this.datePickerDialog);
            break;
        }
    }

    private void validateInformationAndSend() {
        boolean termsChecked = checkTerms.isChecked();
        if (Config.APP_ID.equalsIgnoreCase("DriveSmart_DE")) {
            termsChecked = true;
        }
        String name = txtFirstNameDriver.getText().toString();
        String lastname = txtLastNameDriver.getText().toString();
        String email = txtEmailDriver.getText().toString();
        String license = txtLicensePlate.getText().toString();
        String policyNumber = txtPolicyNumber.getText().toString();
        // Computed before the other checks; 0 means valid, and any other value is a string
        // resource id shown as the message.
        int policyNumberError = UtilsApplication.isCorrectPolicyNumber(policyNumber, true);
        // -1 means no error so far. Each branch below sets a string resource id, and only the
        // first failing check is reported, in this order: name, birthday, email present, email
        // format, terms, licence plate, policy number, minimum age.
        int message = -1;
        int current_year = Calendar.getInstance().get(Calendar.YEAR);
        String error_message = "";

        if (name.isEmpty() || lastname.isEmpty()) {
            message = R.string.freemium_register_form_error_name_lastname_needed;

        }

        else if (birthday_date == null || birthday_date.get(Calendar.YEAR) == current_year) {
            // Covers an unset birthday as well as the today-default from opening the picker
            // without choosing a past year.
            message = R.string.create_account_birthday_needed;

        }

        else if (email.isEmpty()) {
            message = R.string.create_account_required_email;
        }

        else if (!WebServicesUtil.validateEmail(email)) {
            message = R.string.create_account_invalid_email;

        }

        else if (!termsChecked) {
            message = R.string.create_account_accept_terms;

        }

        else if (license.isEmpty()) {
            message = R.string.freemium_register_form_error_license_needed;

        }

        else if (policyNumberError != 0) {
            message = policyNumberError;

        }

        else {
            // Runs only when all other fields pass. It returns -1 when the age is acceptable;
            // otherwise the message is formatted with the minimum age, for example "must be at
            // least N".
            message = FreemiumManager.getInstance().checkFreemiumMinimumAge(birthday_date);
            if (message != -1) {
                error_message = Application.getContext().getString(message, Application.getContext().getResources().getInteger(R.integer.freemium_minimum_age));
            }
        }

        // Sends only when no check set a message; the connecting dialog stays until
        // onWebServiceResponse hides it.
        if (message == -1 && error_message.isEmpty()) {
            /* Send it! */

            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_server);
            WebServices.newUserTestPeriod(name, lastname, policyNumber, UtilsDate.getBirthDayFromCalendar(birthday_date), email, license, this);

        }
        else {
            // An age message has already been formatted with its argument; every other message is
            // still a plain resource id that must be resolved here.
            if (error_message.isEmpty()) {
                error_message = Application.getContext().getString(message);
            }
            new AlertDialog.Builder(getActivity()).setTitle(R.string.general_error).setMessage(error_message).setPositiveButton(R.string.general_ok, null).show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_TERMS_ACCEPTED:
            if (resultCode == Activity.RESULT_OK) {
                checkTerms.setChecked(true);
            }
            break;
        }
    }

    @Override
    public void onDateSelected(Calendar calendar) {
        // Keeps the picked calendar for validation and the request, and shows it in the same
        // format as the prefilled value.
        birthday_date = calendar;
        String txt_date = (String) DateFormat.format(getString(R.string.birthdate_date_format), birthday_date);
        txtDateBirthDriver.setText(txt_date);
    }

    public void showDialog(DialogFragment dialog) {
        // Any fragment already tagged "dialog" is removed before the new one is shown, so only one
        // picker exists at a time. The back-stack entry lets Back undo the transaction.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        dialog.show(ft, "dialog");
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
        // Hidden first, whatever the outcome, so the progress dialog never stays up behind the
        // result popup.
        WebServicesUtil.hideConnectingDialog();
        // Starts as a generic error, so an unlisted error or a success for another request type
        // shows general_error with no navigation.
        boolean isError = true;
        int title = R.string.freemium_register_form_title;
        int message = R.string.general_error;
        if (error == WebServices.ServiceError.ServiceErrorNone && type == WebServices.RequestType.RequestTypeNewUserTestPeriod) {
            // A duplicate policy number still counts as a success, but it shows a different
            // message.
            if (UtilsJSON.getIsDuplicatedPolicyNumber(json)) {
                message = R.string.freemium_register_form_success_duplicated_policy;
            }
            else {
                message = R.string.freemium_register_form_success;
            }
            isError = false;
            // The status is set before the popup appears, so it changes even if the popup then
            // fails to show.
            FreemiumManager.getInstance().setStatus(2);
        }
        else if (error == WebServices.ServiceError.ServiceErrorFreemiumUserExist) {
            message = R.string.freemium_register_form_error_exists;
        }
        else if (error == WebServices.ServiceError.ServiceErrorFreemiumInvalidParams) {
            message = R.string.freemium_register_form_error_invalid_params;
        }
        else if (error == WebServices.ServiceError.ServiceErrorFreemiumNoCriteriaDefined) {
            message = R.string.freemium_register_error_no_criterias;
        }

        showPopup(title, message, isError);
    }

    private void showPopup(int title, int message, final boolean isError) {
        try {
            // Any exception from building or showing the dialog is printed and swallowed, leaving
            // no popup.
            new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // if no error, go to the freemium welcome screen
                    if (!isError) {
                        // Only after a success and OK does it return home, enable automatic start
                        // of the driving service, and then switch to the evaluation screen.
                        switchToHome();
                        DrivingServicePreferences.getInstance(getActivity()).enableAutoStart(true);
                        switchFragment(new EvaluationFreemiumFragment());
                    }
                }

            }).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
