/*
 * Checks that the evaluation screen turns a duplicated-policy error from the summary request into
 * an alert for the user. An account is created and logged in on the backend through
 * StandInAccounts, given a test period, and then logged in on this device through LoginManager.
 * The main screen is then launched and switched to the evaluation fragment. Once the screen shows
 * its start date, the error response is fed straight into the fragment, and the latest alert's
 * message is compared with the expected string.
 */
package com.dalnetix.drivesmart;

import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.view.fragment.EvaluationFreemiumFragment;
import com.dalnetix.drivesmart.webservices.WebServices;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The freemium screens. */
@RunWith(AppTestRunner.class)
public class FreemiumRulesTest {

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** Evaluation screen: a policy number that the backend refuses as already used (5001) is told to the user. */
    @Test
    public void duplicatedPolicyNumberIsReported() throws Exception {
        String email = StandInAccounts.account("Ana");
        JSONObject login = StandInAccounts.login(email, StandInAccounts.PASSWORD);
        // The data field is one base64 string of '|'-separated fields, the last being this
        // account's e-mail, sent with the login's token.
        StandInAccounts.post("FreemiumUserTest/NewUserTestPeriod", login.getString("token"), "data",
                StandInAccounts.b64("Ana|Alm|12345678901|01-01-1980|B-AB-123|" + email));
        LoginManager.userLogged(login.getString("UserId"), email, StandInAccounts.PASSWORD, true, true);
        MainActivity main = (MainActivity) Start.launch();
        main.switchFragment(new EvaluationFreemiumFragment());
        final EvaluationFreemiumFragment evaluation = (EvaluationFreemiumFragment) Start.content(main);
        // Waits until the start date is filled in, so the screen has finished loading before the
        // error is fed in; waitFor fails if this never happens.
        Start.waitFor(() -> ((TextView) evaluation.getView().findViewById(R.id.txtStartDateValue)).length() > 0);

        // Calls the response handler directly with no result, so no network reply is involved and
        // only the error code decides what the screen shows.
        evaluation.onWebServiceResponse(WebServices.RequestType.RequestTypeSendSummary,
                WebServices.ServiceError.ServiceErrorDuplicatedPolicyNumber, null, null);
        assertEquals(main.getString(R.string.freemium_summary_policy_number_duplicated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
