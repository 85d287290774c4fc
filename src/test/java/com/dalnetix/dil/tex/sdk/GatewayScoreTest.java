/*
 * Checks, end to end, that the gateway started by standin.StandIn scores a trip from
 * gzip-compressed JSON fixes sent by PUT, and that it accepts feedback on one of its alerts. The
 * test uploads fixes in two batches through put and reads the score after each batch through
 * DataHandler.fetchScore. It ends by rating an alert through AlepService. fix builds each fix, and
 * score and feedback turn their asynchronous callbacks into return values by waiting on a latch.
 */
package com.dalnetix.dil.tex.sdk;


import com.dalnetix.dil.tex.sdk.alep.AlepService;
import com.dalnetix.dil.tex.sdk.core.util.StringUtils;
import com.dalnetix.drivesmart.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in gateway scores a trip from the data points uploaded to it (as UploaderService PUTs them), read through
 * the SDK's fetchScore, and its tip takes feedback through AlepService.
 */
@RunWith(AppTestRunner.class)
public class GatewayScoreTest {

    /**
     * Base time in milliseconds for every fix; fix adds whole seconds to it, so fix(50, ...) is
     * stamped T0 + 50000.
     */
    private static final long T0 = 1700000000000L;

    @Test
    public void scoreIsComputedFromTheUploadedPoints() throws Exception {
        standin.StandIn.start();
        // Its TrackingManager installs the trust in /TEX-elb-ssl.crt.
        DataHandler handler = DataHandler.getService(RuntimeEnvironment.getApplication());
        // The nanoTime suffix gives each run its own trip id, because the gateway is shared
        // between tests.
        String trip = "trip-" + System.nanoTime();

        // 1 km north in 100 s: an acceleration reading (eventsMask bit 2) before the speed drops, so a braking, and a
        // SPEED event on the way.
        assertEquals(204, put(trip, fix(0, 0, 10, "\"events\":[\"START\"]"),
                fix(50, 0.0045, 10, "\"motion\":[{\"x\":-7.0,\"y\":0.0,\"z\":0.0,\"eventsMask\":4}],\"events\":[\"SPEED\"]")));
        // No STOP has been uploaded yet, so the gateway gives only a temporary score.
        assertEquals("temporary", score(handler, trip).get("score_type"));
        // The STOP fix comes at 100 s and 0.009 degrees north; 0.009 degrees of latitude is about
        // 1.0 km, which the length check expects to within 0.01.
        assertEquals(204, put(trip, fix(100, 0.009, 4, "\"events\":[\"STOP\"]")));

        Map<String, Object> score = score(handler, trip);
        assertEquals("ok", score.get("status"));
        assertEquals("final", score.get("score_type"));
        Map<?, ?> info = (Map<?, ?>) score.get("trip_info");
        assertEquals(1.0, (Double) info.get("length"), 0.01);
        // 100 is the gap from the first fix at 0 s to the STOP fix at 100 s.
        assertEquals(100, ((Number) info.get("duration")).intValue());
        Map<?, ?> scores = (Map<?, ?>) score.get("scores_dil");
        // Acceleration stays at 100 while braking and speed drop to 90, which matches the one
        // braking and the one SPEED event in the second fix.
        assertEquals(100.0, scores.get("acceleration"));
        assertEquals(90.0, scores.get("braking"));
        assertEquals(90.0, scores.get("speed"));
        assertEquals(2, ((List<?>) scores.get("poi_dil")).size());

        // The first alert's event_id names a real event, so rating it succeeds, while an unknown
        // id gets onError.
        String eventId = (String) ((Map<?, ?>) ((List<?>) score.get("alerts")).get(0)).get("event_id");
        assertEquals("success", feedback(eventId));
        assertEquals("error", feedback("no-such-event"));
    }

    /**
     * Builds one fix: second is the offset from T0 and north is added to latitude 48.137 at a
     * fixed longitude. more is spliced in as extra members, so it must be comma-separated JSON
     * members without braces.
     */
    private static String fix(long second, double north, double speed, String more) {
        return "{\"timestamp\":" + (T0 + second * 1000) + ",\"location\":{\"latitude\":" + (48.137 + north)
                + ",\"longitude\":11.575,\"speed\":" + speed + "}," + more + "}";
    }

    /** Sends the fixes as UploaderService does: one DataPoint, gzip JSON, PUT. */
    private static int put(String trip, String... fixes) throws Exception {
        // One DataPoint holds all the given fixes, joined with commas into its fixes array.
        String json = "{\"client_id\":\"DEV-42\",\"trip_id\":\"" + trip + "\",\"app_name\":\"DriveSmart\",\"token\":\"t\","
                + "\"uid\":\"u\",\"timezone\":\"+0100\",\"os\":\"15\",\"model\":\"robolectric\",\"version\":\"1.7\","
                + "\"fixes\":[" + String.join(",", fixes) + "]}";
        HttpURLConnection connection = (HttpURLConnection) new URL("https://tex-gateway.example/data").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Content-Encoding", "gzip");
        OutputStream out = connection.getOutputStream();
        out.write(StringUtils.compress(json));
        out.close();
        // Reading the response code sends the request; the test expects 204.
        return connection.getResponseCode();
    }

    private static Map<String, Object> score(DataHandler handler, String trip) throws Exception {
        final AtomicReference<Map<String, Object>> result = new AtomicReference<>();
        // The callback comes on another thread; the latch makes score wait for it, and the
        // AtomicReference carries the map back.
        final CountDownLatch done = new CountDownLatch(1);
        handler.fetchScore(trip, new DataHandler.RequestCompletionDelegate() {
            public void onSuccess(Map<String, Object> responseObject) {
                result.set(responseObject);
                done.countDown();
            }

            public void onError(Throwable throwable) {
                // On error the result stays null, so score returns null and the caller's lookups
                // on it fail.
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    private static String feedback(String eventId) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // Rates the event as useful and reports which callback answered, as "success" or "error".
        AlepService.sendAction(AlepService.Action.useful, eventId, new AlepService.RequestCompletionDelegate() {
            public void onSuccess(Map<String, Object> responseObject) {
                result.set("success");
                done.countDown();
            }

            public void onError(Throwable throwable) {
                result.set("error");
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }
}
