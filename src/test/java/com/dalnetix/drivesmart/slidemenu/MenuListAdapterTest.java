/*
 * Builds a menu adapter over a group title, a plain entry and a link entry. It then checks which
 * rows are enabled, the notification count's visibility and text, the activated state of a
 * selected row and a link row's title. The plain entry is changed after its first bind and rebound
 * into the same row.
 */
package com.dalnetix.drivesmart.slidemenu;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.AxaLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MenuListAdapterTest {

    /** Group titles can't be clicked; an entry shows its notification count only when there is one; links show their name. */
    @Test
    public void rowsShowGroupsCountsAndLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MenuItem> items = new ArrayList<MenuItem>();
        MenuItem friends = new MenuItem(android.R.string.ok, android.R.drawable.ic_menu_add);
        // The trailing true makes this item a group title, which the adapter reports as not
        // enabled at position 0.
        items.add(new MenuItem(android.R.string.cancel, android.R.drawable.ic_menu_add, true));
        items.add(friends);
        items.add(new MenuItem(new AxaLink("http://127.0.0.1:9/icon.png", "Claims", "com.example.claims",
                AxaLink.AxaLinkTypes.LinkTypeApp, "")));
        MenuListAdapter adapter = new MenuListAdapter(activity, items);
        FrameLayout parent = new FrameLayout(activity);

        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));

        View row = adapter.getView(1, null, parent);
        TextView count = (TextView) row.findViewById(R.id.notifications);
        // With no notifications set, the count view is hidden.
        assertEquals(View.GONE, count.getVisibility());

        friends.setNotifications(3);
        friends.setSelected(true);
        // The first row is passed back as the recycled view; count still points at that row's
        // TextView, so the checks below hold only if the adapter rebinds that same view.
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("3", count.getText().toString());
        // Selection shows as the row's activated state.
        assertTrue(row.isActivated());

        View link = adapter.getView(2, null, parent);
        assertEquals("Claims", ((TextView) link.findViewById(R.id.title)).getText().toString());
    }
}
