/*
 * Simulates GPS fixes for one LocationListener. Once requestLocationUpdates sets started,
 * updatePosition emits a Location every 100 ms, beginning at a fixed point. Each later fix drifts
 * from the last one at CURRENT_SPEED, or holds still with speed 0 while simulatedStopped is set.
 * It reschedules itself on a Handler until removeUpdates clears started.
 */
package com.dalnetix.drivesmart.recorder;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.dalnetix.drivesmart.security.Debugger;

import java.util.Random;

public class LocationSimulator {

    private static final String TAG = "LocationSimulator";

    private boolean started;
    private LocationListener listener;
    private Location lastLocation;
    /**
     * Public and mutable, and read at every moving step; Location.setSpeed takes metres per
     * second, so 32 means 32 m/s.
     */
    public static int CURRENT_SPEED = 32;

    private boolean simulatedStopped;

    private static LocationSimulator _instance;

    public static LocationSimulator getInstance() {
        if (_instance == null) {
            _instance = new LocationSimulator();
        }

        return _instance;
    }


    private LocationSimulator() {
        random = new Random();
    }



    public void requestLocationUpdates(LocationListener listener) {
        this.listener = listener;
        this.started = true;

        // The first fix is delivered synchronously, inside this call.
        updatePosition();

        Debugger.debug(TAG, "LocationSimulator started");
    }

    /**
     * Stops whatever listener is set; the argument is not compared.
     */
    public void removeUpdates(LocationListener listener) {
        this.listener = null;
        this.started = false;

        Debugger.debug(TAG, "LocationSimulator stopped");
    }


    private void updatePosition() {
        // A step already posted sees started false and ends the loop.
        if (started) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);

            double latitude;
            double longitude;
            if (lastLocation == null) {
                latitude = 41.401149;
                longitude = 2.210612;
            } else {

                if (simulatedStopped) {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                    loc.setSpeed(0);
                } else {
                    // Latitude moves up to ±0.00004 degrees per step, for example nextDouble 0.75
                    // gives +0.00002, while longitude only ever decreases, by 0 to 0.00008.
                    latitude = lastLocation.getLatitude() + (random.nextDouble() - 0.5) * 0.00008;
                    longitude = lastLocation.getLongitude() - (random.nextDouble()) * 0.00008;
                    loc.setSpeed(CURRENT_SPEED);
                }
            }

            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            // Accuracy ranges from 0 to 24 metres.
            loc.setAccuracy(random.nextInt(25));
            loc.setTime(System.currentTimeMillis());

            if (listener != null) {
                listener.onLocationChanged(loc);
            }

            // Kept after removeUpdates, so a restart continues from the last point.
            lastLocation = loc;

            try {
                // new Handler() binds to the calling thread's Looper; without one it throws, the
                // exception is printed, and the simulation stops.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePosition();
                    }
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setSimulatedStopped(boolean stopped) {
        this.simulatedStopped = stopped;
    }

    public Location getLastLocation() {
        return lastLocation;
    }


    // Aux member to generate fake random location
    private Random random;
}
