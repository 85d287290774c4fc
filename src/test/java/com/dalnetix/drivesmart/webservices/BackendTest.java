package com.dalnetix.drivesmart.webservices;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.StandInAccounts;
import com.dalnetix.drivesmart.Start;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The app's own backend calls that login and trip upload rest on, answered by the stand-in backend. */
@RunWith(AppTestRunner.class)
public class BackendTest {

    private final String email = "ana" + System.nanoTime() + "@example.com";

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** A new account logs in only once activated and only with its password; the token then opens its profile. */
    @Test
    public void loginChecksTheStoredAccount() throws Exception {
        final NewAccount account = new NewAccount();
        account.setUserName(email);
        account.setPassword(StandInAccounts.PASSWORD);
        account.setLanguage("de");
        account.setName("Ana");
        account.setSurname("Berg");
        Answer created = call(cb -> WebServices.createNewAccount(account, cb));
        assertEquals(ServiceError.ServiceErrorAccountNoActivated, call(cb -> WebServices.login(email, StandInAccounts.PASSWORD, cb, 0)).error);

        StandInAccounts.activate(email);
        Answer wrong = call(cb -> WebServices.login(email, "wrong", cb, 0));
        assertEquals(ServiceError.ServiceErrorAuthentication, wrong.error);
        assertEquals(4011, wrong.error.getCode());
        Answer login = call(cb -> WebServices.login(email, StandInAccounts.PASSWORD, cb, 0));
        assertEquals(created.json.getString("UserId"), login.json.getString("UserId"));
        JSONObject profile = call(WebServices::getUserAccount).json.getJSONObject("resultdata");
        assertEquals("Ana", profile.getString("FistName"));
        assertEquals(email, profile.getString("UserEmail"));
    }

    /** Points follow the stored trips: a second trip adds its points, is stored once, and deleting it takes them away. */
    @Test
    public void experienceFollowsTheStoredTrips() throws Exception {
        String email = StandInAccounts.account("Ana");
        // The app logs in on its own with the stored credentials when a request has no token.
        LoginManager.userLogged(StandInAccounts.login(email, StandInAccounts.PASSWORD).getString("UserId"), email,
                StandInAccounts.PASSWORD, true, true);
        // 10 for the trip, 255.5 / 3 for the score, 12 for the km, 50 for the badge "First trip"
        assertEquals(157, points(call(cb -> WebServices.newTrip(trip(1425200000123L, 255.5, 12500), cb))));
        final Trip second = trip(1425300000456L, 285, 120000);
        int both = points(call(cb -> WebServices.newTrip(second, cb)));
        assertEquals(ServiceError.ServiceErrorTripAlreadyExists, call(cb -> WebServices.newTrip(second, cb)).error);
        assertEquals(both, points(call(WebServices::getUserExperience)));

        call(cb -> WebServices.deleteTrip(second, cb));
        Answer after = call(WebServices::getUserExperience);
        assertEquals(157, points(after));
        assertEquals(1, after.json.getJSONObject("resultdata").getInt("totalSessions"));
    }

    private static Trip trip(long id, double global, double distance) {
        Trip trip = new Trip();
        trip.setId(id);
        trip.setStartDate(new Date(id));
        trip.setEndDate(new Date(id + 3600000));
        trip.setScoreInsurance(70);
        trip.setScoreGlobal(global);
        trip.setScoreTurns(90);
        trip.setScoreAcceleration(90);
        trip.setScoreBraking(90);
        trip.setTotalDistance(distance);
        return trip;
    }

    private static int points(Answer answer) throws Exception {
        return answer.json.getJSONObject("resultdata").getInt("totalPoints");
    }

    /** The answer that the app's callback gets. */
    private static class Answer {
        ServiceError error;
        JSONObject json;
    }

    private interface Request {
        WebServiceRequest start(WebServiceRequest.WebServicesCallback callback);
    }

    private static Answer call(Request request) throws Exception {
        final Answer answer = new Answer();
        request.start((type, error, response, json) -> {
            answer.json = json;
            answer.error = error;
        });
        Start.waitFor(() -> answer.error != null);
        return answer;
    }
}
