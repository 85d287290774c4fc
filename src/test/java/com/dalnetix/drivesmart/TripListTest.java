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

import static org.junit.Assert.assertNull;

/** The trips of the own profile (SessionsView). */
@RunWith(AppTestRunner.class)
public class TripListTest {

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** Profile, trips tab: a long press on a trip, confirmed, deletes it on the backend, then on the device and from the list. */
    @Test
    public void longPressDeletesATrip() throws Exception {
        StandInAccounts.storeTrip(StandInAccounts.loggedIn("Ana").getString("token"));
        Trip trip = new Trip();
        trip.setId(1425200000123L);
        trip.setStartDate(new Date(1425204000000L));
        trip.setPending(false);
        Persistence.saveTrip(trip);

        MainActivity main = (MainActivity) Start.launch();
        main.onMenuItemClicked(main.getMenuItem(R.string.sidemenu_profile));
        final ListView list = (ListView) Start.content(main).getView().findViewById(R.id.list);
        main.findViewById(R.id.radioBtnSessions).performClick();
        final View[] row = new View[1];
        Start.waitFor(() -> {
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getHeadersCount() && row[0] == null; i++) {
                row[0] = adapter.getView(i, null, list).findViewById(R.id.rl_trip);
            }
            return row[0] != null;
        });

        row[0].performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> Persistence.getTripById(1425200000123L) == null);
        assertNull(main.findViewById(R.id.rl_trip));
    }
}
