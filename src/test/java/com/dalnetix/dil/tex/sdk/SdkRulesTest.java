package com.dalnetix.dil.tex.sdk;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.drivesmart.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the SDK's own code that the trip jobs rest on.
 */
@RunWith(AppTestRunner.class)
public class SdkRulesTest {

    /** The trip distance sums whole legs, fractions included: eleven legs of about 9.5 m make 100 m. */
    @Test
    public void tripDistanceKeepsTheFractionsOfEachLeg() {
        Application app = RuntimeEnvironment.getApplication();
        DataHandler handler = DataHandler.getService(app);
        String tripId = handler.startTracking();
        long now = System.currentTimeMillis();
        for (int i = 0; i <= 11; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(48.137 + i * 0.0000855);
            location.setLongitude(11.575);
            location.setAccuracy(10f);
            location.setTime(now + i * 1000);
            BroadcastHub.getHub(app).broadcastSensorLocation(location, tripId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, handler.getCurrentTripDistance());
    }
}
