package com.dalnetix.drivesmart.recorder;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.dalnetix.dil.tex.sdk.core.util.StringUtils;
import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.Start;
import com.dalnetix.drivesmart.StandInAccounts;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.recorder.events.EventsManager;
import com.dalnetix.drivesmart.view.fragment.NewAchievementDialogFragment;
import com.dalnetix.drivesmart.view.fragment.ScoreFragment;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.webservices.SyncUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The end of a trip: short trips are rejected; an outcome waits for the score screen; for a logged-in user, with
 * the stand-in backend and gateway, the SDK's final score is uploaded, stored pending trips are scored and uploaded
 * one after the other, or one by its alarm, in the background a detected drive starts a recording; the score screen
 * shows a trip's new badges; after a trip the battery tells about automatic start.
 */
@RunWith(AppTestRunner.class)
public class TripFinishRulesTest {

    private static final long T0 = 1700000000000L;

    private String token;

    @Before
    public void setUp() throws Exception {
        // As on a device: unbinding a connection that was never bound throws (RecorderManager catches it).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
    }

    /** Logs a new account in on this device, with the stand-in servers running. */
    private void logIn() throws Exception {
        standin.StandIn.start();
        token = StandInAccounts.loggedIn("Tom").getString("token");
    }

    /** A trip needs 3 km and 3 minutes; one that never moved gets its own message. */
    /** At the next start, the trip being recorded keeps its files, even while no trip is stored yet. */
    @Test
    public void recordingTripKeepsItsFilesAtStart() {
        Trip trip = new Trip();
        trip.setStartDate(new Date(1425200000123L));
        new DataLogger(trip);
        DataLogger.deleteUnusedFiles();
        assertTrue(DataLogger.getPathFile(trip).exists());
    }

    /** A trip scored again (temporary score at stop, then the final one) keeps one events file, not two appended. */
    @Test
    public void rescoredTripKeepsOneEventsFile() throws Exception {
        Trip trip = new Trip();
        trip.setStartDate(new Date(1425200000123L));
        EventsManager.getInstance().saveEventsFromTrip(trip, new LinkedHashMap<String, Object>());
        long once = DataLogger.getEventsFile(trip).length();
        EventsManager.getInstance().saveEventsFromTrip(trip, new LinkedHashMap<String, Object>());
        assertEquals(once, DataLogger.getEventsFile(trip).length());
    }

    @Test
    public void shortTripsAreRejected() {
        assertEquals(0, UtilsAlgorithm.checkValidTrip(180000, 3000));
        assertEquals(R.string.new_session_small_use, UtilsAlgorithm.checkValidTrip(179999, 20000));
        assertEquals(R.string.new_session_small_use, UtilsAlgorithm.checkValidTrip(3600000, 2999));
        assertEquals(R.string.new_session_trip_not_started, UtilsAlgorithm.checkValidTrip(3600000, 0));
    }

    /** With no listener, an outcome is kept for the next listener while the app is active, and dropped otherwise. */
    @Test
    public void outcomeWaitsForTheNextListenerWhileActive() {
        List<Object> calls = new ArrayList<>();
        FinishTripProcess.OnFinishTripProcessResponse listener = (FinishTripProcess.OnFinishTripProcessResponse)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{FinishTripProcess.OnFinishTripProcessResponse.class},
                        (proxy, method, args) -> {
                            if (!method.getName().startsWith("on"))
                                return method.getName().equals("equals") ? proxy == args[0] : "listener";
                            calls.add(method.getName());
                            calls.add(args[0]);
                            return null;
                        });
        Trip trip = new Trip();
        trip.setScoreType("final");
        MainActivity.isApplicationActive = false;
        FinishTripProcess.getFinishTripInstance().saveTrip(trip);
        FinishTripProcess.addTripListener(listener);
        FinishTripProcess.removeTripListener(listener);
        assertEquals(0, calls.size());

        MainActivity.isApplicationActive = true;
        FinishTripProcess.getFinishTripInstance().saveTrip(trip);
        FinishTripProcess.addTripListener(listener);
        // Logged out, the trip is kept pending until a login.
        assertEquals(Arrays.asList("onPendingToLogUser", trip), calls);
        assertTrue(trip.isPending());
    }

    /** A final score from the SDK is mapped onto the trip (smoothness is cornering, length km to m) and uploaded. */
    @Test
    public void finalScoreIsUploaded() throws Exception {
        logIn();
        Trip trip = new Trip();
        trip.setStartDate(new Date(System.currentTimeMillis() - 1800000));
        DilManager dil = DilManager.getDilManager(Application.getContext());
        dil.setCurrentTrip(trip);
        dil.onSuccess(score());

        Start.waitFor(() -> StandInAccounts.get("getusertrips", token).getJSONArray("resultdata").length() == 1);
        JSONObject sent = StandInAccounts.get("getusertrips", token).getJSONArray("resultdata").getJSONObject(0);
        assertEquals(trip.getId(), sent.getLong("TripIdUser"));
        assertEquals("dil-1", sent.getString("DilId"));
        assertEquals(73.6, sent.getDouble("ScoreCornering"), 0);
        assertEquals(208.6, sent.getDouble("GlobalScore"), 0.001);
        assertEquals(69.4, sent.getDouble("ScoreInsurance"), 0);
        assertEquals(18580, sent.getDouble("Distance"), 0.001);
        // Accepted: the stored trip is no longer pending.
        Start.waitFor(() -> !Persistence.getTripById(trip.getId()).isPending());
    }

    /** Each stored pending trip gets its score from the gateway and is uploaded; the queue goes on to the next. */
    @Test
    public void pendingTripsAreScoredAndUploadedInTurn() throws Exception {
        logIn();
        for (int i = 0; i < 2; i++) {
            String dilId = "sync-" + i + "-" + System.nanoTime();
            assertEquals(204, put(dilId, fix(0, 0, 10, "START"), fix(100, 0.009, 4, "STOP")));
            Trip trip = new Trip();
            trip.setStartDate(new Date(T0 + i * 1000));
            trip.setIdDIL(dilId);
            trip.setPendingDIL(true);
            Persistence.saveTrip(trip);
        }
        SyncUtil.getSyncInstance().syncPendingTrips();

        Start.waitFor(() -> StandInAccounts.get("getusertrips", token).getJSONArray("resultdata").length() > 0);
        Start.waitFor(() -> StandInAccounts.get("getusertrips", token).getJSONArray("resultdata").length() == 2);
        JSONArray sent = StandInAccounts.get("getusertrips", token).getJSONArray("resultdata");
        assertEquals(1.0, sent.getJSONObject(0).getDouble("Distance") / 1000, 0.01);
        Start.waitFor(() -> {
            for (Trip trip : Persistence.getTripsByDate()) {
                if (trip.isPending() || trip.isPendingDIL() || !"final".equals(trip.getScoreType()))
                    return false;
            }
            return true;
        });
    }

    /** With the app in the background, auto-start on and nothing recording, a drive the SDK detects starts a recording. */
    @Test
    public void detectedDriveStartsRecordingInBackground() throws Exception {
        logIn();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DilDrivingService.class),
                Robolectric.buildService(DilDrivingService.class).create().get().onBind(null));
        DrivingServicePreferences.getInstance(app).enableAutoStart(true);
        MainActivity.isApplicationActive = false;
        RecorderManager.getRecorderManager().updateStartAutomatically();

        long t = System.currentTimeMillis();
        feedLocation(t, 2f);
        feedLocation(t + 1000, 8f);
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started |= DilDrivingService.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(started);
    }

    /** The score screen of a just finished trip opens the new-badge popup when the trip's points name an earned badge. */
    @Test
    public void finishedTripsNewBadgeOpensThePopup() throws Exception {
        logIn();
        MainActivity main = scoreScreenOfAFinishedTrip();

        // The stand-in gives a user's first trip the badge "First trip".
        Start.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_newbadgedialog") != null);
    }

    /** The popup of a finished trip's new record, rebuilt from its saved state as Android rebuilds it, still names the record. */
    @Test
    public void finishedTripsNewRecordSurvivesARebuild() throws Exception {
        logIn();
        StandInAccounts.storeTrip(token);
        FragmentManager fragments = scoreScreenOfAFinishedTrip().getSupportFragmentManager();
        Start.waitFor(() -> fragments.findFragmentByTag("fragment_newbadgedialog") != null);
        DialogFragment popup = (DialogFragment) fragments.findFragmentByTag("fragment_newbadgedialog");
        String title = ((TextView) popup.getDialog().findViewById(R.id.txtTitle)).getText().toString();

        NewAchievementDialogFragment rebuilt = new NewAchievementDialogFragment();
        rebuilt.setInitialSavedState(fragments.saveFragmentInstanceState(popup));
        rebuilt.show(fragments, "rebuilt");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, ((TextView) rebuilt.getDialog().findViewById(R.id.txtTitle)).getText().toString());
    }

    /** Starts the app and hands a just finished trip's outcome to the score screen, which waits for it. */
    private static MainActivity scoreScreenOfAFinishedTrip() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        // As the session screen does at Finish: the score screen waits for the trip's outcome.
        main.switchFragment(new ScoreFragment());
        Start.content(main);
        Trip trip = new Trip();
        trip.setStartDate(new Date(System.currentTimeMillis() - 1800000));
        DilManager dil = DilManager.getDilManager(Application.getContext());
        dil.setCurrentTrip(trip);
        dil.onSuccess(score());
        return main;
    }

    /** After a trip, with automatic start on, a battery broadcast tells whether automatic start can run. */
    @Test
    public void batteryChangeAfterATripTellsAutoStart() throws Exception {
        logIn();
        Start.launch();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DilDrivingService.class),
                Robolectric.buildService(DilDrivingService.class).create().get().onBind(null));
        DrivingServicePreferences.getInstance(app).enableAutoStart(true);
        RecorderManager.getRecorderManager().startService();
        shadowOf(Looper.getMainLooper()).idle();
        RecorderManager.getRecorderManager().stopService();

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 15)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("** SERVICE ENABLED **", ShadowToast.getTextOfLatestToast());
    }

    /** A trip that ended offline is kept pending with an alarm; a minute later, back online, the alarm scores and uploads it. */
    @Test
    public void pendingTripIsRetriedByItsAlarm() throws Exception {
        logIn();
        Start.launch();
        String dilId = "alarm-" + System.nanoTime();
        assertEquals(204, put(dilId, fix(0, 0, 10, "START"), fix(100, 0.009, 4, "STOP")));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Trip trip = new Trip();
        trip.setStartDate(new Date(T0));
        trip.setIdDIL(dilId);
        DilManager dil = DilManager.getDilManager(Application.getContext());
        dil.setCurrentTrip(trip);
        dil.stopTracking(1800000, 5000, true, false);
        assertTrue(Persistence.getTripById(trip.getId()).isPendingDIL());

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(60000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(alarms).fireAlarm(alarm);
        Start.waitFor(() -> StandInAccounts.get("getusertrips", token).getJSONArray("resultdata").length() == 1);
        Start.waitFor(() -> "final".equals(Persistence.getTripById(trip.getId()).getScoreType()));
    }

    private static Map<String, Object> score() {
        Map<String, Object> scores = new LinkedHashMap<>();
        scores.put("acceleration", 66.7);
        scores.put("braking", 68.3);
        scores.put("smoothness", 73.6);
        scores.put("expert", 69.4);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("length", 18.58);
        info.put("duration", 1987);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", "ok");
        map.put("trip_id", "dil-1");
        map.put("end_time", System.currentTimeMillis());
        map.put("score_type", "final");
        map.put("scores_dil", scores);
        map.put("trip_info", info);
        return map;
    }

    private static void feedLocation(long time, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.137);
        location.setLongitude(11.575);
        location.setSpeed(speed);
        location.setAccuracy(10f);
        location.setTime(time);
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(time));
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fix(long second, double north, double speed, String event) {
        return "{\"timestamp\":" + (T0 + second * 1000) + ",\"location\":{\"latitude\":" + (48.137 + north)
                + ",\"longitude\":11.575,\"speed\":" + speed + "},\"events\":[\"" + event + "\"]}";
    }

    /** Uploads fixes of a trip to the stand-in gateway, as the SDK's UploaderService does. */
    private static int put(String trip, String... fixes) throws Exception {
        String json = "{\"client_id\":\"DEV-42\",\"trip_id\":\"" + trip + "\",\"fixes\":[" + String.join(",", fixes) + "]}";
        HttpURLConnection connection = (HttpURLConnection) new URL("https://tex-gateway.example/data").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Content-Encoding", "gzip");
        OutputStream out = connection.getOutputStream();
        out.write(StringUtils.compress(json));
        out.close();
        return connection.getResponseCode();
    }
}
