package com.dalnetix.drivesmart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.tutorials.tutorial.MigrationActivity;
import com.dalnetix.drivesmart.view.fragment.HomeFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.io.OutputStream;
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

    /** When the backend allows only newer app versions (its setting standin.minAppVersion), the start asks for an update. */
    @Test
    public void oldAppVersionIsAskedToUpdate() throws Exception {
        System.setProperty("standin.minAppVersion", "99.0");
        try {
            Activity main = Start.launch();
            Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(main.getString(R.string.version_not_allowed_message),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            System.clearProperty("standin.minAppVersion");
        }
    }

    /** The backend's migration notice (its setting standin.migrationVersion) opens the migration screen in that phase. */
    @Test
    public void migrationNoticeOpensItsPhase() throws Exception {
        System.setProperty("standin.migrationVersion", "3");
        try {
            Start.launch();
            final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            final Intent[] started = new Intent[1];
            Start.waitFor(() -> {
                Intent next = app.getNextStartedActivity();
                if (next != null && MigrationActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                return started[0] != null;
            });
            MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class, started[0]).setup().get();
            assertEquals(View.INVISIBLE, migration.findViewById(R.id.popup_close).getVisibility());
            assertEquals(migration.getString(R.string.popup_title_block),
                    ((TextView) migration.findViewById(R.id.popup_title)).getText().toString());
        } finally {
            System.clearProperty("standin.migrationVersion");
        }
    }

    /** Drawn as the start command draws it, a logged-in user's home screen shows the stored profile photo. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsStoredPhotoWhenDrawn() throws Exception {
        LoginManager.userLogged("1", "ana@example.com", StandInAccounts.PASSWORD, true, true);
        try (OutputStream out = new FileOutputStream(FileUtil.getUserImageFile())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity main = Start.launch();
        assertTrue(Start.content(main) instanceof HomeFragment);
        assertEquals(8, FileUtil.getUserImageBitmap().getWidth());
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
