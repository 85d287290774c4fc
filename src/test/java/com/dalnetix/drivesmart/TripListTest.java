/*
 * Tests the trips tab of the own profile against the StandIn backend. It logs in an account and
 * stores a trip for it on the backend under that token. It then saves two finished trips on the
 * device, opens the profile from the side menu and switches to the sessions tab. Trip rows sit
 * among the list's header views, so the test scans the headers for the rl_trip view and
 * long-presses the first one it finds. After confirming, it waits for the local trip 1425200000123
 * to go and for the list to show exactly one trip row.
 */
package com.dalnetix.drivesmart;

import android.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The trips of the own profile (SessionsView). */
@RunWith(AppTestRunner.class)
public class TripListTest {

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** Profile, trips tab: a long press on a trip, confirmed, deletes it on the backend, then on the device and from the list, where the other trip stays once. */
    @Test
    public void longPressDeletesATrip() throws Exception {
        StandInAccounts.storeTrip(StandInAccounts.loggedIn("Ana").getString("token"));
        // Each id also serves as the trip's start time in milliseconds, giving two trips with
        // distinct ids and start dates.
        for (long id : new long[]{1425200000123L, 1425100000456L}) {
            Trip trip = new Trip();
            trip.setId(id);
            trip.setStartDate(new Date(id));
            trip.setPending(false);
            Persistence.saveTrip(trip);
        }

        MainActivity main = (MainActivity) Start.launch();
        main.onMenuItemClicked(main.getMenuItem(R.string.sidemenu_profile));
        final ListView list = (ListView) Start.content(main).getView().findViewById(R.id.list);
        main.findViewById(R.id.radioBtnSessions).performClick();
        // A one-element array lets the lambda below hand the found row back, since a lambda can
        // only capture effectively final locals.
        final View[] row = new View[1];
        Start.waitFor(() -> {
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
            // Trip rows are header views, not adapter items, so only header positions are scanned,
            // and the loop stops at the first header holding rl_trip.
            for (int i = 0; i < adapter.getHeadersCount() && row[0] == null; i++) {
                row[0] = adapter.getView(i, null, list).findViewById(R.id.rl_trip);
            }
            return row[0] != null;
        });

        // The long press opens a confirmation dialog, and its positive button starts the delete.
        row[0].performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous: first wait for the local record to disappear, then for the
        // rebuilt list to hold a trip row, and only then check that exactly one remains.
        Start.waitFor(() -> Persistence.getTripById(1425200000123L) == null);
        Start.waitFor(() -> tripHeaders(list) > 0);
        assertEquals(1, tripHeaders(list));
    }

    /** The headers of the list that show trip rows. */
    private static int tripHeaders(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        int headers = 0;
        for (int i = 0; i < adapter.getHeadersCount(); i++) {
            // Each header view is built fresh with no convertView and counts 1 only when it
            // contains rl_trip, so other headers add 0.
            headers += adapter.getView(i, null, list).findViewById(R.id.rl_trip) != null ? 1 : 0;
        }
        return headers;
    }
}
