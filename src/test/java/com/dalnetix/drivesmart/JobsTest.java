package com.dalnetix.drivesmart;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.slidemenu.MenuItem;
import com.dalnetix.drivesmart.view.fragment.CommunityFragment;
import com.dalnetix.drivesmart.view.fragment.EditProfileFragment;
import com.dalnetix.drivesmart.view.fragment.ScoreFragment;
import com.dalnetix.drivesmart.view.fragment.SessionFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that start on the main screen: the side menu, a trip from home, the community feed, the settings. */
@RunWith(AppTestRunner.class)
public class JobsTest {

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** Logged out, the menu has no Logout or Developer row; new friend requests show on Community; a row opens its screen. */
    @Test
    public void sideMenuShowsCountsAndSwitchesScreens() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        ListView menu = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            rows.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.title)).getText().toString());
        }
        assertTrue(rows.contains(main.getString(R.string.sidemenu_settings)));
        assertFalse(rows.contains(main.getString(R.string.sidemenu_logout)));
        assertFalse(rows.contains(main.getString(R.string.sidemenu_developer)));

        Notifications notifications = new Notifications();
        notifications.setNewFriendRequests(3);
        Application.setNotifications(notifications);
        int community = rows.indexOf(main.getString(R.string.sidemenu_community));
        View row = menu.getAdapter().getView(community, null, menu);
        assertEquals("3", ((TextView) row.findViewById(R.id.notifications)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.notifications).getVisibility());

        menu.performItemClick(row, community, community);
        assertTrue(Start.content(main) instanceof CommunityFragment);
    }

    /** Offline, with the app left and started again: the menu lists its built-in links once, and at a logout the main screen opens one login. */
    @Test
    public void relaunchedAppListsLinksOnceAndLogsOutOnce() throws Exception {
        StandInAccounts.loggedIn("Eva");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity main = (MainActivity) Start.launch();
        int links = 0;
        for (MenuItem item : main.getMenuItems()) {
            links += item.getTitleResourceId() == R.string.sidemenu_link_title_1 ? 1 : 0;
        }
        assertEquals(1, links);

        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        LoginManager.logOut();
        int logins = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The application opens its own login, in a new task.
            logins += LoginActivity.class.getName().equals(started.getComponent().getClassName())
                    && (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 ? 1 : 0;
        }
        assertEquals(1, logins);
    }

    /** Home's Start, after the disclaimer, opens the session screen, which records through its service; Finish shows the score screen. */
    @Test
    public void homeStartRecordsATrip() throws Exception {
        // GPS on, read where the app reads it (UtilsAlgorithm.checkLocationServicesEnabled).
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        MainActivity main = (MainActivity) Start.launch();
        // Robolectric creates no service by itself: the recording service is built here and given the bind and the start.
        ServiceController<DilDrivingService> service = Robolectric.buildService(DilDrivingService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, DilDrivingService.class), service.get().onBind(null));
        main.findViewById(R.id.btnStart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fragment session = Start.content(main);
        assertTrue(session instanceof SessionFragment);

        // A freemium build, as this one: the session screen presses its own Start (SessionFragment.onStart).
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DilDrivingService.class.getName().equals(started.getComponent().getClassName()));
        service.withIntent(started).startCommand(0, 0);
        // Calibration, then recording after 2 s (DriveRecorderEventRefinement.startCalibrating).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(DilDrivingService.isRecording);

        session.getView().findViewById(R.id.btnFinish).performClick();
        assertFalse(DilDrivingService.isRecording);
        assertTrue(Start.content(main) instanceof ScoreFragment);
    }

    /** The community feed of a logged-in user shows the stored trip of a friend. */
    @Test
    public void communityFeedShowsAFriendsTrip() throws Exception {
        JSONObject ben = StandInAccounts.login(StandInAccounts.account("Ben"), StandInAccounts.PASSWORD);
        StandInAccounts.storeTrip(ben.getString("token"));
        JSONObject ana = StandInAccounts.loggedIn("Ana");
        // Ben asks, Ana asks back: they are friends.
        StandInAccounts.post("sendFriendRequest", ben.getString("token"), "userId", ana.getString("UserId"));
        StandInAccounts.post("sendFriendRequest", ana.getString("token"), "userId", ben.getString("UserId"));

        MainActivity main = (MainActivity) Start.launch();
        main.onMenuItemClicked(main.getMenuItem(R.string.sidemenu_community));
        ListView list = (ListView) Start.content(main).getView().findViewById(R.id.list);
        final ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Start.waitFor(() -> {
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < feed.getCount(); i++) {
                View row = feed.getView(i, null, list);
                texts.add(((TextView) row.findViewById(R.id.txt_name)).getText() + ": "
                        + ((TextView) row.findViewById(R.id.txt_description)).getText());
            }
            return texts.contains("Ben Berg: Ben Berg drove 12.5 km with a score of 256");
        });
    }

    /** Settings: unticking the sharing of scores in the community options stores it on the backend. */
    @Test
    public void settingsChangeReachesTheBackend() throws Exception {
        JSONObject ana = StandInAccounts.loggedIn("Ana");
        MainActivity main = (MainActivity) Start.launch();
        main.onMenuItemClicked(main.getMenuItem(R.string.sidemenu_settings));
        Start.content(main).getView().findViewById(R.id.buttonTypeSharings).performClick();
        final FragmentManager fragments = main.getSupportFragmentManager();
        Start.waitFor(() -> fragments.findFragmentByTag("fragment_countrydialog") != null);
        final ListView options = (ListView) ((DialogFragment) fragments.findFragmentByTag("fragment_countrydialog"))
                .getDialog().findViewById(R.id.listView);
        View scores = options.getAdapter().getView(0, null, options);
        assertEquals(main.getString(R.string.settings_community_sharings_scores),
                ((TextView) scores.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, scores.findViewById(R.id.check).getVisibility());

        options.performItemClick(scores, 0, 0);
        Start.waitFor(() -> options.getAdapter().getView(0, null, options).findViewById(R.id.check).getVisibility() == View.GONE);
        JSONObject stored = StandInAccounts.get("getTimeLineUserSettings", ana.getString("token"), "settingType", "1");
        assertFalse(stored.getJSONObject("settings").getJSONObject("values").getBoolean("6"));
        assertTrue(stored.getJSONObject("settings").getJSONObject("values").getBoolean("3"));
    }

    /** Saving an edited profile that has no birthday and was not changed just goes back. */
    @Test
    public void unchangedProfileWithoutBirthdayGoesBack() throws Exception {
        LoginManager.userLogged("1", "ana@example.com", StandInAccounts.PASSWORD, true, true);
        MainActivity main = (MainActivity) Start.launch();
        main.switchFragment(new EditProfileFragment());
        assertTrue(Start.content(main) instanceof EditProfileFragment);

        main.findViewById(R.id.actionBarRightButton).performClick();
        assertFalse(Start.content(main) instanceof EditProfileFragment);
    }
}
