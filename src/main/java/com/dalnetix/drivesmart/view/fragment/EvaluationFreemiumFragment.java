/*
 * Shows the user's progress in a freemium evaluation test and lets them send their score with a
 * policy number once the test is passed. onCreateView shows a connecting dialog and requests the
 * evaluation. The reply, handled in onWebServiceResponse, fills summaryItem, stores the status in
 * FreemiumManager and loads the trips that fall in the test period. printResults then fills the
 * texts, colours, week indicators and animated bars from summaryItem, so it must only run after
 * summaryItem is set. The send button opens a policy-number dialog, and the reply to that request
 * updates the status and returns to home.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.model.FreemiumSummaryItem;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.SessionsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the send button, as the callback for both web service
 * requests, and as the callback that tells it when the trips list view is ready.
 */
public class EvaluationFreemiumFragment extends SlideMenuFragment implements View.OnClickListener, WebServiceRequest.WebServicesCallback, SessionsView.OnSessionsViewCallback {

    // *************************************
    //				 CONSTANTS
    // *************************************

    private static final String 					    TAG = "EvaluationFreemiumFragment";

    // *************************************
    //				 VARIABLES
    // *************************************

    private AnimScoreAsyncTask                          updateBarsTask;

    /**
     * Built only when the summary reports at least one trip, so it stays null otherwise and
     * onSessionsLoaded checks for that.
     */
    private SessionsView                                sessions;
    /**
     * The view built by sessions, added into frame_trips once loading finishes.
     */
    private View                                        globalSessionsView;


    /**
     * Distance criterion: value in km, a subtitle that becomes the "passed" text at 100%, a "/ N
     * km" divisor and its progress bar.
     */
    private TextView                                    scoreMinDistance;
    private TextView                                    subtxtMinDistance;
    private TextView                                    txtMinDistance100;
    private ProgressBar                                 progressBarMinDistance;

    /**
     * Insurance score; it has no bar and turns green when the test is passed or the status is 4.
     */
    private TextView                                    scoreMinScore;

    /**
     * Trips criterion: the same four parts as the distance group, shown as a trip count.
     */
    private TextView                                    scoreMinTrips;
    private TextView                                    subtxtMinTrips;
    private TextView                                    txtMinTrips100;
    private ProgressBar                                 progressBarMinTrips;

    /**
     * Filled from summaryItem in printResults.
     */
    private TextView                                    txtRemainingDaysValue;
    private TextView                                    txtStartDateValue;
    private TextView                                    txtEndDateValue;

    /**
     * Made visible by printResults only when the test is passed and the status is not 4.
     */
    private Button                                      btnSendScore;

    /**
     * Container that configureBalls fills with one indicator per required consecutive week.
     */
    private LinearLayout	radio_consecutive_trips;
    /**
     * Set by the evaluation reply and read by printResults and the policy dialog, which also
     * writes the entered policy number back into it.
     */
    private FreemiumSummaryItem							summaryItem;
    /**
     * Holds the trips list view once SessionsView reports it has loaded.
     */
    private FrameLayout                                 frame_trips;

    /**
     * Positive button of the most recent policy dialog, kept in a field so updateOkButtonState can
     * enable or disable it.
     */
    private Button                                      okButton;

    /**
     * Trips from local persistence that lie between the test start and finish dates.
     */
    private List<Trip>                                  trips;

    /**
     * Shows the no-trips message when the summary reports zero trips.
     */
    private TextView                                    header;

    // *************************************
    //			FRAGMENT LIFECYCLE
    // *************************************

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Logged each time the view is created, including on return to this screen.
        AdTracker.trackEvent("freemium_evaluation", "Freemium evaluation");

        getActivity().setTitle(R.string.freemium_register_form_title);
        // Inflated without a parent view; the fragment returns it for the framework to attach.
        View rootView = inflater.inflate(R.layout.fragment_freemium_evaluation_layout, null);

        scoreMinDistance = (TextView) rootView.findViewById(R.id.scoreMinDistance);
        subtxtMinDistance = (TextView) rootView.findViewById(R.id.subtxtMinDistance);
        txtMinDistance100 = (TextView) rootView.findViewById(R.id.txtMinDistance100);
        progressBarMinDistance = (ProgressBar) rootView.findViewById(R.id.progressBarMinDistance);

        scoreMinScore = (TextView) rootView.findViewById(R.id.scoreMinScore);

        scoreMinTrips = (TextView) rootView.findViewById(R.id.scoreMinTrips);
        subtxtMinTrips = (TextView) rootView.findViewById(R.id.subtxtMinTrips);
        txtMinTrips100 = (TextView) rootView.findViewById(R.id.txtMinTrips100);
        progressBarMinTrips = (ProgressBar) rootView.findViewById(R.id.progressBarMinTrips);

        radio_consecutive_trips = (LinearLayout) rootView.findViewById(R.id.radio_consecutive_trips);

        btnSendScore = (Button) rootView.findViewById(R.id.btnSendScore);
        // Clicks reach onClick, which dispatches on the view id.
        btnSendScore.setOnClickListener(this);
        txtRemainingDaysValue = (TextView) rootView.findViewById(R.id.txtRemainingDaysValue);
        txtStartDateValue = (TextView) rootView.findViewById(R.id.txtStartDateValue);
        txtEndDateValue = (TextView) rootView.findViewById(R.id.txtEndDateValue);
        frame_trips = (FrameLayout) rootView.findViewById(R.id.frame_trips);
        header = (TextView) rootView.findViewById(R.id.header);

        // The dialog stays up until onWebServiceResponse hides it, which it does first on success
        // and on error alike.
        WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
        // Asynchronous; the result arrives in onWebServiceResponse as
        // RequestTypeGetEvaluationTest.
        WebServices.getEvaluationTest(this);

        return rootView;
    }

    @Override
    protected boolean needsLogin() {
        // Always reports that this screen needs a login.
        return true;
    }

    // *************************************
    //		VIEW CALLBACKS & LISTENERS
    // *************************************

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Only the send button is handled; other ids are ignored.
        switch (id) {

            case R.id.btnSendScore:
                askForPolicy();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a numeric input of at most 11 characters, prefilled with any stored policy number,
     * inside a send/cancel dialog. The send handler is installed on the button after show, so an
     * invalid number keeps the dialog open instead of closing it.
     */
    private void askForPolicy() {

        final int maxLength = 11;
        EditText input = new EditText(getActivity());
        // Prefills only when both the summary and its policy number are present.
        if (summaryItem != null && summaryItem.getPolicyNumber() != null)
            input.setText(summaryItem.getPolicyNumber());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        input.setFilters(fArray);

        // Re-evaluates the send button after every edit, so clearing the field disables it.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any exception while updating the button is printed and ignored so typing is not
                // interrupted.
                try {
                    updateOkButtonState(input);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The positive button gets a null listener here; its real handler is set on the button
        // view after show.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.freemium_register_form_title)
                .setMessage(R.string.freemium_summary_policy_number_description_popup)
                .setView(input)
                .setPositiveButton(R.string.general_send_button, null)
                .setNegativeButton(R.string.general_cancel_button, null).setCancelable(true);
        final AlertDialog alert = builder.create();
        // Only the buttons or the back key close the dialog; a touch outside does not.
        alert.setCanceledOnTouchOutside(false);

        // Opens the soft keyboard together with the dialog.
        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Must come before getButton, since the dialog's buttons exist only once it is shown.
        alert.show();

        okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String policyNumber = input.getText().toString();
                // A result of 0 means valid; any other value is a string resource id shown as the
                // error message.
                int policyNumerError = UtilsApplication.isCorrectPolicyNumber(policyNumber, false);
                if (policyNumerError != 0) {
                    showErrorMessage(policyNumerError);
                } else {
                    // Kept in the summary so reopening the dialog prefills the same number.
                    summaryItem.setPolicyNumber(policyNumber);
                    WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
                    // The reply is handled in onWebServiceResponse.
                    WebServices.sendEvaluationTest(policyNumber, EvaluationFreemiumFragment.this);

                    // Reached only for a valid number; on an error the dialog stays open under the
                    // error popup.
                    alert.dismiss();
                }
            }
        });
        // Sets the initial state, for example disabled when there is no stored number to prefill.
        updateOkButtonState(input);
    }

    /**
     * The popup cannot be cancelled; only its OK button closes it.
     */
    private void showErrorMessage(int error_message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Enables the button exactly when the field is non-empty; the number itself is validated only
     * on click.
     */
    private void updateOkButtonState(EditText editText){
        String text = editText.getText().toString();
        if(!text.isEmpty()) {
            okButton.setClickable(true);
            okButton.setEnabled(true);
        }else{
            okButton.setClickable(false);
            okButton.setEnabled(false);
        }
    }

    // *************************************
    //	         WEBSERVICE CALLBACKS
    // *************************************

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
        WebServicesUtil.hideConnectingDialog();

        Debugger.debug(TAG, "onWebServiceResponse ---> " + TAG);

        if (error == WebServices.ServiceError.ServiceErrorNone) {
            if (type == WebServices.RequestType.RequestTypeGetEvaluationTest) {
                // The summary is parsed from the whole reply, while the status comes from its
                // nested result data.
                summaryItem = UtilsJSON.getFreemiumSummaryItemFromJson(json);
                //Set status
                JSONObject resultData = UtilsJSON.getResultDataJson(json);
                int status = UtilsJSON.getStatusFromJSON(resultData);
                FreemiumManager.getInstance().setStatus(status);

                // Trips are read from local persistence by the test's start and finish dates, not
                // from the reply.
                trips = Persistence.getTripsBetweenDates(summaryItem.getStart_test_date(), summaryItem.getFinish_test_date());
                // With zero trips only the header text changes and no SessionsView is built.
                if(summaryItem.getCurrent_trips_number() == 0){
                    header.setText(R.string.freemium_summary_no_trips);
                } else {
                    // This fragment is passed as the callback, so onSessionsLoaded adds the view
                    // once it is ready.
                    sessions = new SessionsView(this, getActivity().getLayoutInflater(), trips, true, this);
                }

                // Runs after summaryItem is set, which printResults depends on.
                printResults();
            } else if (type == WebServices.RequestType.RequestTypeSendSummary) {
                //Set status; 4 marks a freemium user
                int status = UtilsJSON.getStatusFromJSON(json);
                if (status == 4) {
                    // Status 4 goes through doFreemiumUser instead of a plain setStatus.
                    FreemiumManager.getInstance().doFreemiumUser(this);
                } else {
                    FreemiumManager.getInstance().setStatus(status);
                }
                // Either way the success popup returns to home when dismissed.
                showPopUp(R.string.freemium_summary_sent_success, true);
            }
        } else {
            // Unknown-error text is the default, so unlisted errors and the invalid-user and
            // database errors all show it; error popups do not leave the screen.
            int error_message = R.string.ws_unknown_error;
            if (error == WebServices.ServiceError.ServiceErrorInvalidPolicyNumber) {
                error_message = R.string.freemium_register_form_error_invalid_policy_number;
            } else if (error == WebServices.ServiceError.ServiceErrorInvalidFreemiumUser ||
                       error == WebServices.ServiceError.ServiceErrorFreemiumDataBaseError) {
                error_message = R.string.ws_unknown_error;
            } else if (error == WebServices.ServiceError.ServiceErrorDuplicatedPolicyNumber) {
                error_message = R.string.freemium_summary_policy_number_duplicated;
            } else if (error == WebServices.ServiceError.ServiceErrorFreemiumNoCriteriaDefined) {
                error_message = R.string.freemium_register_error_no_criterias;
            }
            showPopUp(error_message, false);
        }
    }

    /**
     * When mustExit is true, pressing OK switches to the home screen; otherwise the popup just
     * closes.
     */
    private void showPopUp(int message, final boolean mustExit) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.freemium_register_form_title)
                .setMessage(message)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mustExit) {
                            switchToHome();
                        }
                    }
                })
                .show();
    }

    /**
     * Chooses between the passed and not-passed timeout messages.
     */
    private void showTimeOutPopUp(boolean isTestPassed) {

        int message;
        if (isTestPassed)
            message = R.string.freemium_timeout_passed_text;
        else
            message = R.string.freemium_timeout_text;

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.freemium_register_form_title)
                .setMessage(message)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
        .show();
    }

    // *************************************
    //			 BUSINESS LOGIC
    // *************************************

    private void printResults() {

        txtRemainingDaysValue.setText("" + summaryItem.getCurrent_remaining_day_trips());

        // A null formatted date is shown as empty text.
        String startDate = UtilsDate.formatMedium(summaryItem.getStart_test_date());
        txtStartDateValue.setText(startDate != null ? startDate : "");
        String endDate = UtilsDate.formatMedium(summaryItem.getFinish_test_date());
        txtEndDateValue.setText(endDate != null ? endDate : "");

        final double insurance_score = summaryItem.getCurrentInsuranceScore() == 0 ? 0 : summaryItem.getCurrentInsuranceScore();
        // Percentages of each minimum, e.g. 45,000 of 60,000 gives 75.0. With a zero minimum the
        // double division gives Infinity (shown as passed) or NaN when the value is also 0 (shown
        // as not passed).
        final double scoreDistance = getValueFrom100(summaryItem.getCurrent_total_distance(), summaryItem.getCriteria_min_distance());
        final double scoreTrips = getValueFrom100(summaryItem.getCurrent_trips_number(), summaryItem.getCriteria_trips_min());


        // Colours and bar drawables are set before the texts and the animation.
        applyStyleBar(scoreMinDistance, subtxtMinDistance, txtMinDistance100, progressBarMinDistance, scoreDistance);
        applyStyleBar(scoreMinTrips, subtxtMinTrips, txtMinTrips100, progressBarMinTrips, scoreTrips);

        // Distance divided by 1000 for km, shown with one decimal by UtilsAlgorithm.
        scoreMinDistance.setText(UtilsAlgorithm.getStringOneDecimalRoundedToShow(summaryItem.getCurrent_total_distance()/1000.0));
        // Rounded to a whole number with the default locale's formatting.
        scoreMinScore.setText(String.format("%.0f", insurance_score));
        scoreMinTrips.setText("" + summaryItem.getCurrent_trips_number());

        String kms = getActivity().getResources().getString(R.string.general_kms);
        // Minimum distance in whole km, e.g. 60,000 gives "/ 60" followed by the kms text.
        txtMinDistance100.setText("/ " + String.format("%.0f",summaryItem.getCriteria_min_distance()/1000.0) + kms);

        txtMinTrips100.setText("/ " + summaryItem.getCriteria_trips_min());

        // The task is kept so onDetach can cancel it.
        updateBarsTask = (AnimScoreAsyncTask) new AnimScoreAsyncTask(scoreDistance, scoreTrips).execute();

        // Draws one indicator per required week, with the weeks done so far selected.
        configureBalls(summaryItem.getCriteria_week_consecutives_min(), summaryItem.getCurrent_weeks());

        // 4 marks a freemium user
        if(FreemiumManager.getInstance().getStatus() != 4) {
            if (summaryItem.isTestPassed()) {
                btnSendScore.setVisibility(View.VISIBLE);
                scoreMinScore.setTextColor(getActivity().getResources().getColor(R.color.green_light));
            }

            // The timeout popup shows whether or not the test was passed, with a message for each
            // case.
            if (summaryItem.isTestPeriodTimeOut()) {
                showTimeOutPopUp(summaryItem.isTestPassed());
            }
        } else {
            scoreMinScore.setTextColor(getActivity().getResources().getColor(R.color.green_light));
        }
    }

    /**
     * Inflates one button per required week and selects the first current_weeks of them. The
     * passed layout is used for all of them when current_weeks reaches the requirement. For
     * example, 4 required and 2 done gives four plain indicators with the first two selected.
     */
    private void configureBalls(int consecutive_weeks, int current_weeks) {

    	int resI = consecutive_weeks <= current_weeks ? R.layout.radio_button_inflate_summary_passed : R.layout.radio_button_inflate_summary;
    	LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    	for(int i = 0; i < consecutive_weeks; i++){
    		ImageButton radio = (ImageButton) layoutInflater.inflate(resI, null);
    		if(i < current_weeks){
    			radio.setSelected(true);
    		}
    		radio_consecutive_trips.addView(radio);
    	}
    }

    /**
     * At 100 or more the group turns green and the subtitle gets the "passed" text; below that it
     * turns orange and the subtitle text is left as it is. The -1 marks that no text is to be set.
     */
    public void applyStyleBar(TextView txtScore, TextView txtSubScore, TextView txtDivisor, ProgressBar progressbar, double score) {

        Resources res = Application.getContext().getResources();
        int style, drawable_progressbar, text = -1;

        if (score >= 100) {
            style = R.color.green_light;
            drawable_progressbar = R.drawable.progressbar_green;
            text = R.string.freemium_summary_criteria_passed;
        } else {
            style = R.color.orange;
            drawable_progressbar = R.drawable.progressbar_orange;
        }
        txtScore.setTextColor(res.getColor(style));
        txtSubScore.setTextColor(res.getColor(style));
        txtSubScore.setTypeface(null, Typeface.ITALIC);
        if (text > -1) {
            txtSubScore.setText(text);
        }
        txtDivisor.setTextColor(res.getColor(style));
        progressbar.setProgressDrawable(res.getDrawable(drawable_progressbar));
    }

    /**
     * Not clamped, so 15 trips against a minimum of 10 gives 150.
     */
    private static double getValueFrom100(double value, double final_value) {
        return (100 * value)/final_value;
    }

    @Override
    public void onSessionsLoaded() {
        // Null when there were no trips, so nothing is added.
        if (sessions != null) {
            globalSessionsView = sessions.getSessionsView();
            frame_trips.addView(globalSessionsView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Once cancelled, publishProgress no longer reaches onProgressUpdate and onPostExecute is
        // not called, so the bars are not touched after detach.
        if (updateBarsTask != null)
            updateBarsTask.cancel(true);
    }

    // *************************************
    //			ASYNC TASKS
    // *************************************

    private class AnimScoreAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Target percentages for the two bars.
         */
        private final double distance;
        private final double trips;

        AnimScoreAsyncTask(double distance, double trips) {
            this.distance = distance;
            this.trips = trips;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 101 steps of 10 ms, about one second of animation.
            for (int i=0; i<=100; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends only the current sleep; the loop goes on.
                    e.printStackTrace();
                }

                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            int i = values[0];

            // Each bar follows i until it passes its target, e.g. 75.0 stops at 75 and values over
            // 100 reach 100.
            if (i <= distance)
                progressBarMinDistance.setProgress(i);

            if (i <= trips)
                progressBarMinTrips.setProgress(i);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Sets the final value, truncated, e.g. 75.9 becomes 75.
            progressBarMinDistance.setProgress((int) distance);
            progressBarMinTrips.setProgress((int) trips);
        }
    }
}
