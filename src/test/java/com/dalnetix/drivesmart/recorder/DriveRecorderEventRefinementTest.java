package com.dalnetix.drivesmart.recorder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.model.Trip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A short drive fed as sensor and GPS input to the on-device recorder (SDK disabled): the first
 * event is discarded, then an acceleration, a right turn across north and a braking are scored in
 * their force bands.
 */
@RunWith(AppTestRunner.class)
public class DriveRecorderEventRefinementTest {

    private static final float G = 9.80665f;

    private Field dataHandler;
    private Object savedDataHandler;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor compass;
    private LocationManager locationManager;
    private long time;
    private double latitude = 41.40;
    private boolean up;

    @Before
    public void setUp() throws Exception {
        Context context = Application.getContext();
        Settings.System.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        // The SDK is switched off as in a build without it: DilManager then has no data handler.
        dataHandler = DilManager.class.getDeclaredField("mDataHandler");
        dataHandler.setAccessible(true);
        savedDataHandler = dataHandler.get(null);
        dataHandler.set(null, null);
        // Recorder singletons built by an earlier test would hold that test's system services.
        for (Field singleton : new Field[]{DriveRecorderEventRefinement.class.getDeclaredField("instance"),
                PathTracker.class.getDeclaredField("_instance")}) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }

        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(accelerometer);
        sensors.addSensor(compass);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        dataHandler.set(null, savedDataHandler);
    }

    @Test
    public void driveEndsInTripScoredFromItsEvents() {
        final Trip[] finished = new Trip[1];
        FinishTripProcess.OnFinishTripProcessResponse listener = (FinishTripProcess.OnFinishTripProcessResponse) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{FinishTripProcess.OnFinishTripProcessResponse.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onPendingToLogUser"))
                        finished[0] = (Trip) args[0];
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
        FinishTripProcess.addTripListener(listener);

        DriveRecorderEventRefinement recorder = DriveRecorderEventRefinement.getInstance();
        recorder.startDriving();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // 0 to 36 km/h, then 36 to 54 km/h, both at a force of about 160 (band 140 = 2 points):
        // the first is discarded, the second is an acceleration.
        drive(6, 10, 355, 1.22f);
        drive(4, 15, 355, 1.22f);
        // 355° to 15° across north at about 250: right turn, band 220 = 6 points.
        drive(2, 15, 355, 1.9f);
        drive(4, 15, 15, 1.9f);
        // 54 to 22 km/h at about 350: braking, band 300 = 15 points.
        drive(2, 15, 15, 2.66f);
        drive(4, 6, 15, 2.66f);

        recorder.stop();
        FinishTripProcess.removeTripListener(listener);

        Trip trip = finished[0];
        assertNotNull(trip);
        // Under 10 km the distance factor is 1: each category is 100 minus its points.
        assertEquals(98, trip.getScoreAcceleration(), 0);
        assertEquals(94, trip.getScoreTurns(), 0);
        assertEquals(85, trip.getScoreBraking(), 0);
        assertEquals(277, trip.getScoreGlobal(), 0);
        // The first fix only sets the origin: 5 moves of 10 m, 12 of 15 m and 4 of 6 m.
        assertEquals(5 * 10 + 12 * 15 + 4 * 6, trip.getTotalDistance(), 1);
    }

    /**
     * Feeds the given seconds of driving: a GPS fix each second moving north at the speed (m/s),
     * the compass heading and accelerometer readings every 50 ms whose magnitude alternates by
     * the amplitude around 1 g.
     */
    private void drive(int seconds, double speed, float heading, float amplitude) {
        for (int step = 0; step < seconds * 20; step++) {
            if (step % 20 == 0) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                latitude += speed / 111195.0;
                location.setLatitude(latitude);
                location.setLongitude(2.18);
                location.setAccuracy(5);
                location.setSpeed((float) speed);
                location.setTime(time);
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(location);
            }
            up = !up;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, up ? G + amplitude : G}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
                    .setValues(new float[]{heading, 0, 0}).build());
            time += 50;
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }
}
