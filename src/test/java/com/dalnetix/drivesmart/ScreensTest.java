/*
 * Opens each screen by the route the app itself uses, then checks what that screen shows or starts
 * next. Tests prepare the shared state before the activity starts: badges saved through
 * Persistence, a login stored through LoginManager, or a friend request posted to the backend
 * through StandInAccounts. The start helper builds MainActivity with the given intent and runs the
 * main looper, so fragment changes have already happened. The remaining helpers read texts, build
 * badges, and log in to the backend to get a token or UserId.
 */
package com.dalnetix.drivesmart;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.CreateAccountActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.view.fragment.BadgeFragment;
import com.dalnetix.drivesmart.view.fragment.BadgesFragment;
import com.dalnetix.drivesmart.view.fragment.FindFriendsFragment;
import com.dalnetix.drivesmart.view.fragment.HelpFragment;
import com.dalnetix.drivesmart.view.fragment.HtmlFragment;
import com.dalnetix.drivesmart.view.fragment.ShareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens opened from where the app opens them: help (menu), all badges and one badge, share
 * (settings), find friends (friend-request notification), birthday picker (sign-up).
 */
@RunWith(AppTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** Menu Help lists its topics; a topic opens its page from the assets. */
    @Test
    public void helpOpensTheTopicPage() {
        // An empty intent carries no extras, so this is a plain start of the main screen.
        MainActivity main = start(new Intent());
        main.onMenuItemClicked(main.getMenuItem(R.string.sidemenu_help));
        Fragment help = Start.content(main);
        assertTrue(help instanceof HelpFragment);
        assertEquals(main.getString(R.string.help_points_levels), text(help, R.id.btnHelpLevels));

        // The click replaces the content frame's fragment; Start.content runs the looper first, so
        // the new fragment is in place before its WebView is looked up.
        help.getView().findViewById(R.id.btnHelpLevels).performClick();
        WebView page = (WebView) Start.content(main).getView().findViewById(R.id.webView);
        assertTrue(Start.content(main) instanceof HtmlFragment);
        // The shadow records the last URL passed to the WebView, so this checks which page was
        // asked for, not what it renders.
        assertEquals("file:///android_asset/help/PointsLevels.html", shadowOf(page).getLastLoadedUrl());
    }

    /** All badges: the unlocked one opens its detail with the day it was unlocked; a locked one can't be opened. */
    @Test
    public void badgesListOpensAnUnlockedBadge() {
        // Both lists are saved before the activity starts, so the badge list is built from them.
        Persistence.saveBadges(Arrays.asList(badge(1, "First trip"), badge(2, "Night owl")));
        UserBadge unlocked = new UserBadge();
        unlocked.setId(1);
        // Only badge 1 gets an unlock time; badge 2 has no UserBadge, which leaves it locked.
        unlocked.setUnlocked(new Date(1425200000000L));
        Persistence.saveUserBadges(Arrays.asList(unlocked));

        MainActivity main = start(new Intent());
        main.switchFragment(new BadgesFragment());
        ListView list = (ListView) Start.content(main).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The row order is not assumed: if row 0 holds id 1, first is 0, otherwise 1. Then 1 -
        // first is the other row, e.g. first 1 gives 0.
        int first = ((Badge) itemBadge(list, 0)).getId() == 1 ? 0 : 1;
        // The locked row is disabled in the adapter, which is how it can't be opened.
        assertFalse(list.getAdapter().isEnabled(1 - first));

        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Fragment badge = Start.content(main);
        assertTrue(badge instanceof BadgeFragment);
        assertEquals("First trip", text(badge, R.id.txtBadgeTitle));
        // Only part of the text is checked, so the assertion doesn't depend on the exact date
        // format the screen uses.
        assertTrue(text(badge, R.id.txtUnlocked).contains("2015"));
    }

    /** Settings' share button opens the share screen of the app; SMS goes through the contacts picker. */
    @Test
    public void settingsSharesTheApp() {
        MainActivity main = start(new Intent());
        main.onMenuItemClicked(main.getMenuItem(R.string.sidemenu_settings));
        // The share button sits in the settings fragment's view, so settings must be the current
        // content before the click.
        Start.content(main).getView().findViewById(R.id.btnShareApp).performClick();
        Fragment share = Start.content(main);
        assertTrue(share instanceof ShareFragment);
        assertEquals(main.getString(R.string.app_name), text(share, R.id.txtTitle));

        share.getView().findViewById(R.id.btnContacts).performClick();
        // The activity's shadow queues the intents it started; the next one is the contacts picker
        // that this button starts.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Picking from the phone data URI returns a phone number row rather than a whole contact.
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.getData());
    }

    /** The friend-request notification opens the received requests, read from the backend. */
    @Test
    public void friendRequestNotificationListsTheRequests() throws Exception {
        // Two fresh accounts, each with the surname Berg; Ben then sends Ana a request, giving her
        // one received request on the backend.
        String ana = StandInAccounts.account("Ana");
        String ben = StandInAccounts.account("Ben");
        StandInAccounts.post("sendFriendRequest", login(ben), "userId", id(ana));
        // Only Ana is logged in on this device, so the screen asks the backend for her requests.
        LoginManager.userLogged(id(ana), ana, "secret1", true, true);

        // The notificationId extra makes MainActivity open FindFriendsFragment instead of home, as
        // the next assertion checks.
        final MainActivity main = start(new Intent().putExtra("notificationId", 7));
        assertTrue(Start.content(main) instanceof FindFriendsFragment);
        final ListView list = (ListView) Start.content(main).getView().findViewById(R.id.listView);
        // The list is filled by a request that finishes later, so the looper runs until exactly
        // one row is there; after about 10 s, waitFor fails.
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        // Only the start is checked, since the row may also carry the surname.
        assertTrue(name.getText().toString().startsWith("Ben"));
    }

    /** Sign-up's birthday opens the picker at the minimum age; the chosen day is written in the form. */
    @Test
    public void birthdayPickerFillsTheSignUpForm() {
        // The sign-up activity is built on its own; MainActivity is not involved here.
        CreateAccountActivity signUp = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        signUp.findViewById(R.id.table_birthday).performClick();
        // Running the looper lets the dialog that the click opens appear before getLatestDialog is
        // read.
        idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        int minimumAge = signUp.getResources().getInteger(R.integer.freemium_minimum_age);
        // The picker opens at the current year minus the minimum age, e.g. a minimum age of 18
        // with current year Y gives Y - 18.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - minimumAge, picker.getDatePicker().getYear());

        // The month is zero-based, hence Calendar.MARCH rather than 3.
        picker.updateDate(1990, Calendar.MARCH, 5);
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the date callback write the form field before it is read.
        idle();
        // The expected text is built from the same year, month and day with the app's own birthday
        // format, so the test follows that format.
        Calendar day = Calendar.getInstance();
        day.set(1990, Calendar.MARCH, 5);
        assertEquals(DateFormat.format(signUp.getString(R.string.birthdate_date_format), day).toString(),
                ((TextView) signUp.findViewById(R.id.txtBirthday)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------------

    private static MainActivity start(Intent intent) {
        // setup takes the activity through creation to being visible; idle then runs the work it
        // posted, such as fragment transactions, so callers see the settled screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /**
     * Throws if the id is missing from the fragment's view or is not a TextView.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads the badge field of the adapter's BadgeItem; it is returned as Object, so callers cast
     * it to Badge.
     */
    private static Object itemBadge(ListView list, int position) {
        return ((com.dalnetix.drivesmart.view.BadgesListAdapter.BadgeItem) list.getAdapter().getItem(position)).badge;
    }

    /**
     * Description and list text are derived from the one name, e.g. "Night owl" gives the
     * description "Night owl badge".
     */
    private static Badge badge(int id, String name) {
        Badge badge = new Badge();
        badge.setId(id);
        badge.setName(name);
        badge.setDescription(name + " badge");
        badge.setAllBadgesText(name);
        return badge;
    }

    /**
     * Runs only the tasks already due on the main looper without moving its clock, so delayed
     * posts stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in anew on each call and keeps only the token from the JSON answer.
     */
    private static String login(String email) throws Exception {
        return StandInAccounts.login(email, StandInAccounts.PASSWORD).getString("token");
    }

    /**
     * Also a full login, keeping only UserId, so calling both this and login for one account makes
     * two logins.
     */
    private static String id(String email) throws Exception {
        return StandInAccounts.login(email, StandInAccounts.PASSWORD).getString("UserId");
    }
}
