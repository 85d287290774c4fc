/*
 * Shows a trip's route full-screen on a map. setTrip must run before the view is created, because
 * onCreateView takes the trip back from the object saved there. RouteViewHelper builds and owns
 * the map inside the inflated layout. While the fragment is shown the sliding menu is off; when
 * its view is destroyed the menu is turned back on and the right-hand button is restored.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.RouteViewHelper;

public class RouteMapFragment extends SlideMenuFragment {
    private static final String TAG = RouteMapFragment.class.getSimpleName();

    private Trip trip;

    private RouteViewHelper routeViewHelper;

    public void setTrip(Trip t) {
        this.trip = t;
        // Saving the trip lets onCreateView recover it even when the field has been lost.
        saveObject(t);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdTracker.trackEvent("session_detail_map", "display map view of thession");

        TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Trip_screen::Trip_route::Map_expanded",
                "Pantalla_viaje::Ruta_viaje::Mapa_expandido",
                "map_expanded");

        // Replaces the field with the recovered object, so the trip shown is always the one stored
        // through saveObject.
        trip = (Trip) recoverObject(savedInstanceState);
        getActivity().setTitle(R.string.route_title_bar);
        View gv = inflater.inflate(R.layout.fragment_map, null);

        routeViewHelper = new RouteViewHelper(trip, this, gv, R.id.map);

        return gv;
    }

    @Override
    public boolean onBackPressed() {
        // The helper is torn down here and again in onDestroyView, so on the Back path its
        // onDestroyView runs twice.
        routeViewHelper.onDestroyView();
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        routeViewHelper.onDestroyView();
        enableSlidingMenu();
        // Restores the right-hand button: "share" for a logged-in user, otherwise "save" with the
        // extra argument 1.
        if (LoginManager.isUserLogged()) {
            enableRightButton(R.string.general_share_button);
        }
        else {
            enableRightButton(R.string.general_save_button, 1);
        }
        super.onDestroyView();
    }
}
