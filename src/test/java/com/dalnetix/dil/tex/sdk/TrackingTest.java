/*
 * Runs the SDK with Robolectric's shadow location manager, sensor manager and battery broadcast as
 * the device, against the gateway started by standin.StandIn. One test tracks a trip by hand and
 * checks what is stored, uploaded and scored. The other lets AutoMode start and stop a trip from
 * the speed of the fixes. setUp clears the SDK singletons first, and feedLocation sends one fix
 * and runs the main looper. deliverStartedServices hands each queued service intent to a single
 * instance of its service and then drains the uploader thread.
 */
package com.dalnetix.dil.tex.sdk;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.dil.tex.sdk.automode.AutoMode;
import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.drivesmart.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK through its entry points, with Robolectric's location, sensor and battery shadows as the device and the
 * stand-in gateway as the server.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TrackingTest {

    private Application app;
    /**
     * One controller for each service class name, so that later intents reach the same instance,
     * as on a device that keeps one running instance of each service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The SDK singletons keep the context of the test that made them.
        for (Class<?> c : new Class<?>[]{DataHandler.class, BroadcastHub.class, AxaDataSqliteHelper.class, AutoMode.class}) {
            // With the static instance set to null, the next lookup builds a fresh instance on
            // this test's application.
            reset(c, "sInstance");
        }
        // LocalBroadcastManager also keeps a static instance, which holds the old context and its
        // receivers.
        reset(LocalBroadcastManager.class, "mInstance");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void trackedTripIsStoredAndUploaded() throws Exception {
        standin.StandIn.start();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acceleration = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(acceleration);
        // A sticky broadcast also reaches receivers registered after it, so the battery state
        // (level 80 of 100) is already there when the SDK reads it; it gives the one battery row
        // checked below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250));

        DataHandler handler = DataHandler.getService(app);
        // Runs the intents that getService started, before the delegate is set.
        deliverStartedServices();
        final List<Event> events = new ArrayList<>();
        final Map<String, Object> finalScore = new HashMap<>();
        final CountDownLatch scored = new CountDownLatch(1);
        handler.setDelegate(new DataHandler.DataHandlerDelegate() {
            public void onTracking(boolean tracking) {
            }

            // Counting down the latch lets the test wait for the score that arrives after the
            // upload.
            public void onFinalScoreComputed(String scoreId, Map<String, Object> scoreData) {
                finalScore.putAll(scoreData);
                scored.countDown();
            }

            public void onEventDetected(Event event) {
                events.add(event);
            }
        });
        String tripId = handler.startTracking();
        // Delivering the intents that startTracking queued starts the services before any fix
        // arrives.
        deliverStartedServices();

        // Three fixes 10 s apart end at the current time, each 0.001 degrees (about 111 m) further
        // north; the distance check expects 200.
        long start = System.currentTimeMillis() - 20000;
        feedLocation(start, 0, 10f);
        // One linear acceleration reading of 4 along x, between the first two fixes, gives the
        // single motion row and the ACCELERATION event.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acceleration).setValues(new float[]{4f, 0f, 0f}).build());
        feedLocation(start + 10000, 0.001, 15f);
        feedLocation(start + 20000, 0.002, 15f);
        handler.stopTracking();
        deliverStartedServices();

        AxaDataSqliteHelper db = AxaDataSqliteHelper.getInstance(app);
        assertEquals(3, db.getLocationDao().countOf());
        assertEquals(1, db.getMotionDao().countOf());
        assertEquals(1, db.getBatteryDao().countOf());
        // START, the speed threshold crossed at 15 m/s, STOP
        assertEquals(3, db.getTriggeredDao().countOf());
        assertEquals(8, db.getProcessingQueueDao().countOf());
        assertEquals(200, handler.getCurrentTripDistance());
        // The delegate gets events in the order they were detected: the acceleration reading came
        // before the 15 m/s fix.
        assertEquals(Arrays.asList(Event.ACCELERATION, Event.SPEED), events);

        // The uploader's next pass sends the stopped trip whole, then deletes what it sent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idleUploader();
        // After the pass, the queue and the location rows it sent are both gone.
        assertEquals(0, db.getProcessingQueueDao().countOf());
        assertEquals(0, db.getLocationDao().countOf());

        // The packet held STOP, so the final score of the uploaded points is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scored.await(20, TimeUnit.SECONDS));
        assertEquals("ok", finalScore.get("status"));
        // The score belongs to the trip that startTracking returned above.
        assertEquals(tripId, finalScore.get("trip_id"));
        assertEquals("final", finalScore.get("score_type"));
    }

    @Test
    public void autoModeStartsAndStopsTripFromSpeed() {
        // Listener calls and status changes go into one list, so that their relative order is
        // checked too.
        final List<Object> calls = new ArrayList<>();
        AutoMode autoMode = AutoMode.getService(app);
        AutoMode.TrackingListener listener = new AutoMode.TrackingListener() {
            public void didStartTracking() {
                calls.add("start");
            }

            public void didStopTracking() {
                calls.add("stop");
            }
        };
        autoMode.addTrackingListener(listener);
        autoMode.addServiceStatusListener(new AutoMode.ServiceStatusListener() {
            public void autoModeServiceStatus(AutoMode.ServiceStatus serviceStatus) {
                calls.add(serviceStatus);
            }
        });
        autoMode.startAutoModeSticky();
        DataHandler handler = DataHandler.getService(app);

        long t = System.currentTimeMillis();
        // At 2 m/s no trip starts; 8 m/s one second later starts one.
        feedLocation(t, 0, 2f);
        assertFalse(handler.isTracking());
        feedLocation(t + 1000, 0, 8f);
        assertTrue(handler.isTracking());
        // The car stands still from t+2 s. It is still tracking 98 s later and has stopped 180 s
        // later, so the stop delay lies between the two.
        feedLocation(t + 2000, 0, 0f);
        feedLocation(t + 100000, 0, 0f);
        assertTrue(handler.isTracking());
        feedLocation(t + 182000, 0, 0f);
        assertFalse(handler.isTracking());
        autoMode.stopAutoMode();

        assertEquals(Arrays.<Object>asList(AutoMode.ServiceStatus.STARTED, "start", "stop",
                AutoMode.ServiceStatus.STOPPED), calls);
        // Both the start and the stop reach the collector as automatic.
        List<Boolean> automatic = new ArrayList<>();
        // This test never calls deliverStartedServices, so every intent AutoMode started is still
        // queued and can be read here.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getAction() != null && intent.getAction().endsWith("_TRACKING")
                    && intent.getComponent().getClassName().endsWith("CollectorService")) {
                // A missing extra reads as false, so only intents that set it to true pass the
                // final check.
                automatic.add(intent.getBooleanExtra("com.dalnetix.dil.tex.sdk.IS_AUTOMODE", false));
            }
        }
        assertEquals(Arrays.asList(true, true), automatic);
    }

    /**
     * Every fix lies at latitude 48.137 plus north, on longitude 11.575, with 10 m accuracy.
     */
    private void feedLocation(long time, double north, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.137 + north);
        location.setLongitude(11.575);
        location.setSpeed(speed);
        location.setAccuracy(10f);
        location.setTime(time);
        // The location manager keeps to the requested update interval, measured on this clock.
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(time));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper delivers the fix to the listeners before feedLocation returns, so
        // checks made right after it see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUploader() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The uploader runs on its own looper thread, which idling the main looper does not
            // reach.
            if (looper.getThread().getName().equals("UploaderServiceThread")) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Runs the services as Android would: every intent started so far reaches its (one) service. */
    @SuppressWarnings("unchecked")
    private void deliverStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService((Class<Service>) Class.forName(name)).create());
            }
            // startCommand with flags 0 and start id 0 runs the service's onStartCommand with this
            // intent.
            services.get(name).withIntent(intent).startCommand(0, 0);
        }
        // The passes they set off run on the uploader's own thread, so end them before going on.
        idleUploader();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void reset(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, null);
    }
}
