package com.dalnetix.drivesmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginActivity;
import com.dalnetix.drivesmart.view.fragment.HomeFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.NumberFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: the app started from its manifest shows the home screen of a new user, or of a logged-in one. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** A new user's start shows the home screen with its buttons; Log in opens the login screen. */
    @Test
    public void newUserStartShowsHomeAndOpensLogin() throws Exception {
        Activity main = Start.launch();
        assertTrue(Start.content(main) instanceof HomeFragment);
        List<String> texts = Start.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.contains(main.getString(R.string.general_sign_up)));
        assertTrue(texts.contains(main.getString(R.string.general_log_in)));

        main.findViewById(R.id.btnLogIn).performClick();
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && !LoginActivity.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(started != null);
    }

    /** At the start the terms and the privacy documents are both downloaded from the backend, each keeping its ETag. */
    @Test
    public void startDownloadsTermsAndPrivacy() throws Exception {
        Start.launch();
        Start.waitFor(() -> {
            String keys = Application.getSharedPreferences("UserLogin").getAll().keySet().toString();
            return keys.contains("termsEtag_") && keys.contains("privacyEtag_");
        });
    }

    /** After a login against the backend, the start shows the profile's name and the points of its stored trip. */
    @Test
    public void loggedInUserStartShowsNameAndPoints() throws Exception {
        String email = StandInAccounts.account("Ana");
        String token = StandInAccounts.login(email, StandInAccounts.PASSWORD).getString("token");
        JSONObject trip = StandInAccounts.storeTrip(token);
        int points = trip.getJSONObject("resultdata").getInt("totalPoints");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(StandInAccounts.PASSWORD);
        login.findViewById(R.id.btnDirect).performClick();
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(login.isFinishing());

        Activity main = Start.launch();
        assertTrue(Start.content(main) instanceof HomeFragment);
        assertEquals("Ana Berg", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(NumberFormat.getIntegerInstance().format(points),
                ((TextView) main.findViewById(R.id.tv_points)).getText().toString());
    }
}
