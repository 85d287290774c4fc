package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the SDK gateway https://tex-gateway.example (not part of the app). PUT /data stores the data points
 * that UploaderService sends (gzip JSON of a DataPoint: fixes with location, motion with its eventsMask, battery and
 * events) per trip, answering 204; GET /score computes a plain score from the stored points: length and duration from
 * the locations, events and their counts from the recorded events, score_type "final" once the trip's STOP event was
 * uploaded; GET /routes lists the trips.
 */
public class Gateway implements HttpHandler {

    /** The SDK's events in their declaration order: bit n of a motion reading's eventsMask is the nth. */
    private static final String[] EVENTS = {"START", "STOP", "ACCELERATION", "ROTATION", "SPEED"};

    private static final String[] CATEGORIES = {"acceleration", "braking", "smoothness", "speed"};

    private final Map<String, TripData> trips = new LinkedHashMap<String, TripData>();
    private final Set<String> issuedEventIds = new HashSet<String>();

    /** The stored points of one trip, merged by timestamp. */
    private static class TripData {
        String tripId;
        Map<String, Object> header;
        TreeMap<Long, List<Map<String, Object>>> fixes = new TreeMap<Long, List<Map<String, Object>>>();
        boolean stopped;
    }

    /** One event found in the points. */
    private static class Found {
        String type;
        String intensity;
        long timestamp;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/data") && method.equals("PUT")) {
                putData(exchange);
            } else if (path.equals("/score") && method.equals("GET")) {
                Map<String, String> query = StandIn.query(exchange);
                StandIn.sendJson(exchange, 200, score(query.get("trip_id"), query.get("lang")));
            } else if (path.equals("/routes") && method.equals("GET")) {
                StandIn.sendJson(exchange, 200, routes());
            } else {
                StandIn.send(exchange, 404, null, null);
            }
        } catch (RuntimeException e) {
            StandIn.sendJson(exchange, 400, Json.obj("status", "bad_request", "message", String.valueOf(e.getMessage())));
        }
    }

    @SuppressWarnings("unchecked")
    private void putData(HttpExchange exchange) throws IOException {
        Map<String, Object> point = (Map<String, Object>) Json.parse(StandIn.utf8(StandIn.body(exchange)));
        String tripId = (String) point.get("trip_id");
        List<Map<String, Object>> fixes = (List<Map<String, Object>>) point.get("fixes");
        if (tripId == null || tripId.isEmpty() || fixes == null) {
            throw new IllegalArgumentException("trip_id and fixes are required");
        }
        synchronized (this) {
            TripData trip = trips.get(tripId);
            if (trip == null) {
                trip = new TripData();
                trip.tripId = tripId;
                trips.put(tripId, trip);
            }
            trip.header = point;
            for (Map<String, Object> fix : fixes) {
                long timestamp = ((Number) fix.get("timestamp")).longValue();
                List<Map<String, Object>> at = trip.fixes.get(timestamp);
                if (at == null) {
                    at = new ArrayList<Map<String, Object>>();
                    trip.fixes.put(timestamp, at);
                }
                at.add(fix);
                trip.stopped |= events(fix).contains("STOP");
            }
        }
        StandIn.send(exchange, 204, null, null);
    }

    /** The score of a trip, in the shape that DilManager reads. */
    synchronized Map<String, Object> score(String tripId, String lang) {
        TripData trip = trips.get(tripId);
        if (trip == null) {
            return Json.obj("status", "trip_not_found", "trip_id", tripId);
        }
        // Locations in time order give the length, the duration and the distance at which each event happened.
        List<double[]> track = new ArrayList<double[]>();
        List<Found> found = new ArrayList<Found>();
        List<Map<String, Object>> batteries = new ArrayList<Map<String, Object>>();
        double km = 0;
        long moving = 0;
        for (Map.Entry<Long, List<Map<String, Object>>> entry : trip.fixes.entrySet()) {
            for (Map<String, Object> fix : entry.getValue()) {
                Map<String, Object> location = map(fix.get("location"));
                if (location != null) {
                    double lat = number(location, "latitude");
                    double lon = number(location, "longitude");
                    if (!track.isEmpty()) {
                        double[] last = track.get(track.size() - 1);
                        km += haversineKm(last[0], last[1], lat, lon);
                    }
                    track.add(new double[]{lat, lon, km, entry.getKey(), number(location, "speed")});
                    if (number(location, "speed") >= 2.8) {
                        moving++;
                    }
                }
                if (map(fix.get("battery")) != null) {
                    batteries.add(map(fix.get("battery")));
                }
                for (String event : events(fix)) {
                    found.add(found(event, null, entry.getKey()));
                }
                if (fix.get("motion") instanceof List) {
                    for (Object motion : (List<?>) fix.get("motion")) {
                        long mask = (long) number(map(motion), "eventsMask");
                        for (int i = 0; i < EVENTS.length; i++) {
                            if ((mask & (1L << i)) != 0) {
                                found.add(found(EVENTS[i], map(motion), entry.getKey()));
                            }
                        }
                    }
                }
            }
        }
        long start = trip.fixes.firstKey();
        long end = trip.fixes.lastKey();
        long duration = (end - start) / 1000;
        if (track.size() < 2 || km < 0.05) {
            return Json.obj("status", "trip_too_short", "trip_id", tripId);
        }
        if (duration <= 0 || km / duration * 3600 > 300) {
            return Json.obj("status", "trip_invalid", "trip_id", tripId);
        }

        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        List<Object> pois = new ArrayList<Object>();
        for (Found f : found) {
            if (f.type == null) {
                continue;
            }
            // An acceleration across which the speed drops is braking.
            if (f.type.equals("acceleration") && slowsDown(track, f.timestamp)) {
                f.type = "braking";
            }
            counts.put(f.type, counts.containsKey(f.type) ? counts.get(f.type) + 1 : 1);
            double[] at = nearest(track, f.timestamp);
            List<Object> alerts = new ArrayList<Object>();
            alerts.add(Tips.poi(f.type, lang));
            pois.add(Json.obj("type", f.type, "intensity", f.intensity, "latitude", at[0], "longitude", at[1],
                    "distance", round(at[2]), "timestamp", f.timestamp, "alerts", alerts));
        }
        Map<String, Object> scores = new LinkedHashMap<String, Object>();
        String worst = null;
        for (String category : CATEGORIES) {
            int count = counts.containsKey(category) ? counts.get(category) : 0;
            // 10 points off per event, counted per 10 km on longer trips.
            double score = round(Math.max(0, 100 - 10 * count * Math.min(1, 10 / km)));
            scores.put(category, score);
            if (count > 0 && (worst == null || score < (Double) scores.get(worst))) {
                worst = category;
            }
        }
        double acceleration = (Double) scores.get("acceleration");
        double braking = (Double) scores.get("braking");
        double smoothness = (Double) scores.get("smoothness");
        double speed = (Double) scores.get("speed");
        scores.put("expert", round(0.3 * acceleration + 0.3 * braking + 0.2 * smoothness + 0.2 * speed));
        scores.put("eco_ness", round((acceleration + braking) / 2));
        scores.put("jam", round(100.0 * moving / track.size()));
        scores.put("poi_dil", pois);

        Map<String, Object> info = Json.obj("length", round(km), "duration", duration);
        if (!batteries.isEmpty()) {
            Map<String, Object> last = batteries.get(batteries.size() - 1);
            info.put("battery", Math.round(number(last, "level") - number(batteries.get(0), "level")));
            info.put("temperature", round(number(last, "temperature")));
        }
        List<Object> alerts = new ArrayList<Object>();
        if (worst != null) {
            String eventId = tripId + ":" + worst;
            issuedEventIds.add(eventId);
            alerts.add(Json.obj("event_id", eventId, "message", Tips.tip(worst, lang), "tip_id", "tip-" + worst));
        }
        Map<String, Object> header = trip.header;
        return Json.obj("status", "ok", "trip_id", tripId, "start_time", start, "end_time", end,
                "score_type", trip.stopped ? "final" : "temporary", "scores_dil", scores, "trip_info", info,
                "alerts", alerts, "timezone", header.get("timezone"), "uid", header.get("uid"));
    }

    /** True when a score of this gateway gave out that tip event id. */
    synchronized boolean isEventIssued(String eventId) {
        return issuedEventIds.contains(eventId);
    }

    private synchronized Map<String, Object> routes() {
        List<Object> routes = new ArrayList<Object>();
        for (TripData trip : trips.values()) {
            routes.add(Json.obj("trip_id", trip.tripId, "client_id", trip.header.get("client_id"),
                    "start_time", trip.fixes.firstKey(), "end_time", trip.fixes.lastKey(),
                    "score_type", trip.stopped ? "final" : "temporary"));
        }
        return Json.obj("status", "ok", "routes", routes);
    }

    /**
     * An event of the SDK as a score category: ACCELERATION (braking when the speed drops across it), ROTATION (a
     * sharp turn) or SPEED; START and STOP have none. The intensity comes from the size of the motion reading that flagged it.
     */
    private static Found found(String event, Map<String, Object> motion, long timestamp) {
        Found f = new Found();
        f.timestamp = timestamp;
        f.type = event.equals("ACCELERATION") ? "acceleration" : event.equals("ROTATION") ? "smoothness"
                : event.equals("SPEED") ? "speed" : null;
        f.intensity = "medium";
        if (motion != null) {
            double size = Math.sqrt(Math.pow(number(motion, "x"), 2) + Math.pow(number(motion, "y"), 2)
                    + Math.pow(number(motion, "z"), 2));
            double low = "smoothness".equals(f.type) ? 1 : 3;
            f.intensity = size < low ? "low" : size < 2 * low ? "medium" : "high";
        }
        return f;
    }

    /** The names of the events triggered in a fix (its "events" list). */
    private static List<String> events(Map<String, Object> fix) {
        List<String> names = new ArrayList<String>();
        if (fix.get("events") instanceof List) {
            for (Object o : (List<?>) fix.get("events")) {
                names.add(String.valueOf(o));
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** A number of a reading; Jackson leaves nothing out but empty lists, so a missing one reads as 0. */
    private static double number(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /** True when the speed of the first location after the time is below that of the last one up to it. */
    private static boolean slowsDown(List<double[]> track, long timestamp) {
        double[] before = null;
        for (double[] point : track) {
            if (point[3] <= timestamp) {
                before = point;
            } else {
                return before != null && point[4] < before[4];
            }
        }
        return false;
    }

    private static double[] nearest(List<double[]> track, long timestamp) {
        double[] best = track.get(0);
        for (double[] point : track) {
            if (Math.abs(point[3] - timestamp) < Math.abs(best[3] - timestamp)) {
                best = point;
            }
        }
        return best;
    }

    static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The tip texts of the score, by category and language (German, French, else English). */
    private static final class Tips {

        static String tip(String category, String lang) {
            String l = lang == null ? "en" : lang.toLowerCase(Locale.ROOT);
            if (l.startsWith("de")) {
                return "Tipp: " + name(category, l) + " war der schwächste Teil dieser Fahrt. Fahren Sie vorausschauend.";
            } else if (l.startsWith("fr")) {
                return "Conseil : " + name(category, l) + " était le point faible de ce trajet. Anticipez davantage.";
            }
            return "Tip: " + name(category, l) + " was the weakest part of this trip. Look further ahead.";
        }

        static String poi(String category, String lang) {
            String l = lang == null ? "en" : lang.toLowerCase(Locale.ROOT);
            return name(category, l);
        }

        private static String name(String category, String l) {
            int i = java.util.Arrays.asList(CATEGORIES).indexOf(category);
            if (l.startsWith("de")) {
                return new String[]{"Starkes Beschleunigen", "Starkes Bremsen", "Scharfe Kurve", "Zu schnell"}[i];
            } else if (l.startsWith("fr")) {
                return new String[]{"Accélération brusque", "Freinage brusque", "Virage serré", "Excès de vitesse"}[i];
            }
            return new String[]{"Harsh acceleration", "Harsh braking", "Sharp turn", "Speeding"}[i];
        }
    }
}
