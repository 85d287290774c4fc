package com.dalnetix.drivesmart;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.view.fragment.CommunityFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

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
        assertTrue(current(main) instanceof CommunityFragment);
    }

    private static Fragment current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
