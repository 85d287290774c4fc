/*
 * An HTTP handler that answers the app's web-service calls from state held only in this object's
 * fields, so nothing outlives the process. Each request body is parsed as a query, a form or a
 * multipart body, where a file part becomes the image. It is then dispatched under a lock on this
 * handler. A Fail becomes a JSON error with status 401 for codes 4013, 4014, 4016 and 4017, and
 * 400 otherwise; other runtime exceptions give 500 with code 4040. Mails are only stored, printed
 * and listed at /mailbox. Points, badges, records and events are recomputed from the trips on each
 * call.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend http://backend-int.example/ws/3_0/ (not part of the app). It reads every request
 * as WebServiceRequest sends it (URL-encoded query strings, form and multipart bodies, the base64 {@code data} with its
 * {@code |} separator, the {@code token} and {@code apikey} headers) and answers in the JSON that UtilsJSON reads,
 * with the error codes of WebServices.ServiceError. Everything is computed from what was stored in memory: accounts
 * (activation and password mails go to /mailbox), tokens, profiles and photos, trips with the experience points,
 * levels, badges and records that follow from them, friends, timeline events and likes, community settings,
 * feedback, the freemium test period, and the documents, images and links that the app asks for.
 */
public class Backend implements HttpHandler {

    static final String PATH = "/ws/3_0/";
    static final String APIKEY = "ANDROID_TOKEN_DEV_PLACEHOLDER";
    static final long TOKEN_LIFETIME = 24L * 3600 * 1000;
    static final List<String> NETWORKS = Arrays.asList("facebook", "google", "twitter");

    /** Levels: points needed and name. */
    static final int[] LEVEL_POINTS = {0, 200, 600, 1500, 3500, 7000};
    static final String[] LEVEL_NAMES = {"Beginner", "Novice", "Intermediate", "Advanced", "Expert", "Master"};

    /** Badges: id, name, description; the rule that unlocks each is in {@link #unlocks}. */
    static final Object[][] BADGES = {
            {1, "First trip", "Record your first trip."},
            {2, "Regular driver", "Record 10 trips."},
            {3, "Road veteran", "Record 50 trips."},
            {4, "100 km", "Drive 100 km in all."},
            {5, "1,000 km", "Drive 1,000 km in all."},
            {6, "Smooth driver", "Finish a trip with a score of 270 or more."},
            {7, "Gentle braker", "Finish a trip with a braking score of 95 or more."},
            {8, "Long trip", "Drive 100 km in one trip."}};
    static final String[] RECORD_NAMES = {"", "global score", "acceleration", "braking", "cornering", "distance", "experience"};

    /** Community settings: the items of each setting type and their values before any change. */
    static final int[][] SETTING_ITEMS = {{1, 2}, {3, 4, 5, 6}, {7, 8, 9}, {}, {10}};
    static final boolean[][] SETTING_DEFAULTS = {{true, false}, {true, true, true, true}, {true, true, true}, {}, {false}};

    /** Freemium test period criteria. */
    static final int PERIOD_DAYS = 60;
    static final double MIN_DISTANCE = 500000.0;
    static final int MIN_TRIPS = 20;
    static final int MIN_WEEKS = 4;
    static final double MIN_INSURANCE = 60.0;

    /** Side-menu links served to the app: name, type, Android id, iOS id 2. */
    static final String[][] LINKS = {
            {"Claims", "App", "com.dalnetix.claims", ""},
            {"Roadside assistance", "Web", "", "https://assistance.example/"}};

    /** A ServiceError code to answer with. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        String id, email, passwordHash, activationCode, resetCode, network, socialToken, country, deviceToken, policy;
        boolean activated, secondChanceUsed;
        byte[] photo;
        Map<String, Object> profile = new LinkedHashMap<String, Object>();
        List<TripRec> trips = new ArrayList<TripRec>();
        Set<String> friends = new LinkedHashSet<String>();
        Set<String> requestsIn = new LinkedHashSet<String>();
        Map<Integer, Map<Integer, Boolean>> settings = new HashMap<Integer, Map<Integer, Boolean>>();
        int termsAccepted, privacyAccepted, freemiumStatus = 1;
        Date periodStart;
    }

    static class TripRec {
        long id;
        String dilId;
        Date start, end;
        double insurance, global, cornering, acceleration, braking, distance;
    }

    /** One trip as the points rules see it, with what it earned. */
    static class Step {
        TripRec trip;
        List<Object> rules = new ArrayList<Object>();
        List<Integer> badges = new ArrayList<Integer>();
        List<Integer> records = new ArrayList<Integer>();
        int xp;
        boolean highest;
    }

    /** A timeline event: stable key, owner, type (1 badge, 2 friend, 3 record, 4 trip), sub id, date, text. */
    static class Event {
        String key, userId, relatedId, title;
        int type, subId;
        Date date;
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
    private final List<Event> friendEvents = new ArrayList<Event>();
    private final Map<String, Integer> eventIds = new HashMap<String, Integer>();
    private final Map<Integer, Set<String>> likes = new HashMap<Integer, Set<String>>();
    private final Map<Integer, List<String>> shares = new HashMap<Integer, List<String>>();
    private final List<Object> feedback = new ArrayList<Object>();
    private final List<Map<String, Object>> mails = new ArrayList<Map<String, Object>>();
    private final Map<String, Integer> shared = new HashMap<String, Integer>();
    private final int termsVersion = 1, privacyVersion = 1;
    private int nextUserId = 1;

    /** One request: its service, parameters, user and the base URL of links. */
    private static class Req {
        HttpExchange exchange;
        String service, base;
        Map<String, String> params;
        byte[] image;
        User user;

        String get(String name) {
            return params.get(name);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Req r = new Req();
        r.exchange = exchange;
        String path = exchange.getRequestURI().getPath();
        r.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
        try {
            if (path.startsWith("/mailbox")) {
                String to = StandIn.query(exchange).get("to");
                synchronized (this) {
                    List<Object> inbox = new ArrayList<Object>();
                    for (Map<String, Object> mail : mails) {
                        if (to == null || mail.get("to").equals(to)) {
                            inbox.add(mail);
                        }
                    }
                    StandIn.sendJson(exchange, 200, Json.obj("mails", inbox));
                }
                return;
            }
            r.service = path.substring(PATH.length());
            String method = exchange.getRequestMethod();
            if (method.equals("GET")) {
                r.params = StandIn.query(exchange);
            } else {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                byte[] body = StandIn.body(exchange);
                if (type.startsWith("multipart/")) {
                    r.params = new HashMap<String, String>();
                    for (Map.Entry<String, Object> part : StandIn.multipart(type, body).entrySet()) {
                        if (part.getValue() instanceof byte[]) {
                            r.image = (byte[]) part.getValue();
                        } else {
                            r.params.put(part.getKey(), (String) part.getValue());
                        }
                    }
                } else {
                    r.params = StandIn.form(body);
                }
            }
            synchronized (this) {
                dispatch(r, method);
            }
        } catch (Fail f) {
            StandIn.sendJson(exchange, f.code == 4013 || f.code == 4014 || f.code == 4016 || f.code == 4017 ? 401 : 400,
                    Json.obj("error", Json.obj("code", f.code, "message", f.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            StandIn.sendJson(exchange, 500, Json.obj("error", Json.obj("code", 4040, "message", String.valueOf(e))));
        }
    }

    private void dispatch(Req r, String method) throws IOException {
        String s = r.service;
        // Links opened outside the app (mails, images) carry no app headers.
        if (s.equals("activate")) {
            page(r, activate(r.get("code")));
            return;
        } else if (s.equals("resetpassword")) {
            page(r, resetPassword(r.get("code")));
            return;
        } else if (s.equals("getBadgeImage") || s.equals("getAppIcon")) {
            int id = parseInt(r.get("id"), 4047);
            if (s.equals("getBadgeImage") && badge(id) == null) {
                throw new Fail(4026, "No badge " + id);
            }
            StandIn.send(r.exchange, 200, "image/png", icon(id, r.get("density"), r.get("size")));
            return;
        } else if (s.equals("getUserImage")) {
            User u = users.get(r.get("id"));
            if (u == null || u.photo == null) {
                throw new Fail(4026, "No image");
            }
            StandIn.send(r.exchange, 200, imageType(u.photo), u.photo);
            return;
        }

        if (!APIKEY.equals(r.exchange.getRequestHeaders().getFirst("apikey"))) {
            throw new Fail(4018, "Invalid apikey");
        }
        String token = r.exchange.getRequestHeaders().getFirst("token");
        boolean hasToken = token != null && !token.trim().isEmpty();
        if (!hasToken && empty(r.get("appId"))) {
            throw new Fail(4058, "appId is missing");
        }
        boolean post = method.equals("POST");
        if (!publicService(s)) {
            if (!hasToken) {
                throw new Fail(4016, "Token not provided");
            }
            Object[] t = tokens.get(token);
            if (t == null || !users.containsKey(t[0])) {
                throw new Fail(4017, "Token does not exist");
            }
            if (System.currentTimeMillis() - (Long) t[1] > TOKEN_LIFETIME) {
                tokens.remove(token);
                throw new Fail(4014, "Token expired");
            }
            r.user = users.get(t[0]);
        } else if (hasToken && tokens.containsKey(token)) {
            r.user = users.get(tokens.get(token)[0]);
        }
        Object result = post ? post(r) : get(r);
        if (result == null) {
            StandIn.send(r.exchange, 404, null, null);
        } else if (result != Boolean.TRUE) {
            StandIn.sendJson(r.exchange, 200, result);
        }
    }

    private static boolean publicService(String s) {
        return Arrays.asList("login", "newaccount", "forgottenpassword", "ResendActivationEmail", "GetAppVersion",
                "GetPopupVersion", "GetApplicationsList", "getTermsAndConditions", "getPrivacy", "getAllBadgesIds",
                "getBadges2", "qualityfeedback/create", "FreemiumUserTest/NewUserTestPeriod").contains(s);
    }

    /** The POST services; null for an unknown one. Boolean.TRUE when the answer was sent already. */
    private Object post(Req r) throws IOException {
        User u = r.user;
        switch (r.service) {
            case "login": return login(r);
            case "newaccount": return newAccount(r);
            case "ResendActivationEmail": {
                User found = byEmail(decode64(r.get("email"))[0]);
                if (found == null) {
                    throw new Fail(4037, "E-mail does not exist");
                }
                if (found.activated) {
                    throw new Fail(4093, "Account already activated");
                }
                mailActivation(r, found);
                return Json.obj("result", 1);
            }
            case "changepassword": {
                String[] d = decode64(r.get("data"));
                if (d.length != 3 || !d[0].equalsIgnoreCase(String.valueOf(u.email))) {
                    throw new Fail(4046, "Invalid e-mail");
                }
                if (!hash(u, d[1]).equals(u.passwordHash)) {
                    throw new Fail(4011, "Wrong password");
                }
                if (d[2].length() < 4) {
                    throw new Fail(4041, "Invalid password");
                }
                u.passwordHash = hash(u, d[2]);
                return Json.obj("result", 1);
            }
            case "updateaccount": return updateAccount(r, u);
            case "uploadimage":
                if (r.image == null || r.image.length == 0) {
                    throw new Fail(4010, "image is missing");
                }
                u.photo = r.image;
                return Json.obj("result", 1);
            case "newtrip": return newTrip(r, u);
            case "deletetrip": {
                TripRec trip = trip(u, r.get("tripid"));
                u.trips.remove(trip);
                return Json.obj("result", 1);
            }
            case "getTripExperiencePoints": {
                TripRec trip = trip(u, r.get("tripid"));
                return Json.obj("resultdata", points(u, trip.id));
            }
            case "getStoredTripsExperiencePoints": {
                List<Object> list = new ArrayList<Object>();
                for (long id : parseIds(r.get("ids"))) {
                    Map<String, Object> points = points(u, id);
                    if (points != null) {
                        list.add(points);
                    }
                }
                if (list.isEmpty()) {
                    throw new Fail(4034, "No trip for user");
                }
                return Json.obj("resultdata", list);
            }
            case "sendFriendRequest": {
                User other = other(r.get("userId"), u);
                if (u.requestsIn.contains(other.id)) {
                    befriend(u, other);
                } else if (!u.friends.contains(other.id)) {
                    other.requestsIn.add(u.id);
                }
                return Json.obj("result", 1);
            }
            case "acceptFriendRequest": {
                User other = other(r.get("userId"), u);
                if (!u.requestsIn.contains(other.id)) {
                    throw new Fail(4047, "No friend request from " + other.id);
                }
                befriend(u, other);
                return Json.obj("result", 1);
            }
            case "unfriendRequest": {
                User other = other(r.get("friendId"), u);
                if (!u.friends.remove(other.id)) {
                    throw new Fail(4047, "Not a friend: " + other.id);
                }
                other.friends.remove(u.id);
                return Json.obj("result", 1);
            }
            case "updateDeviceData":
                if (empty(r.get("deviceType")) || empty(r.get("deviceToken"))) {
                    throw new Fail(4085, "Device is missing");
                }
                u.deviceToken = r.get("deviceToken");
                return Json.obj("result", 1);
            case "share": {
                String type = r.get("type");
                if (!Arrays.asList("app", "score", "badge").contains(type)) {
                    throw new Fail(4047, "Invalid type");
                }
                shared.put(type, shared.containsKey(type) ? shared.get(type) + 1 : 1);
                return Json.obj("result", 1);
            }
            case "qualityfeedback/create":
                if (empty(r.get("text"))) {
                    throw new Fail(4089, "Feedback text is missing");
                }
                feedback.add(Json.obj("userId", u == null ? null : u.id, "appId", r.get("appId"), "version", r.get("version"),
                        "device", r.get("device"), "text", r.get("text"),
                        "email", r.get("email") == null ? null : decode64(r.get("email"))[0]));
                return Json.obj("result", 1);
            case "GetApplicationsList": {
                List<Object> links = new ArrayList<Object>();
                for (int i = 0; i < LINKS.length; i++) {
                    links.add(Json.obj("IconUrl", r.base + "getAppIcon?id=" + (100 + i), "Name", LINKS[i][0],
                            "AndroidId", LINKS[i][2], "Type", LINKS[i][1], "IosId2", LINKS[i][3]));
                }
                return Json.obj("resultdata", links);
            }
            case "getTermsAndConditions": return document(r, "Terms and conditions", "terms", termsVersion);
            case "getPrivacy": return document(r, "Data privacy", "privacy", privacyVersion);
            case "userAcceptance/TermsAndConditions":
                u.termsAccepted = termsVersion;
                return Json.obj("result", 1);
            case "userAcceptance/Privacy":
                u.privacyAccepted = privacyVersion;
                return Json.obj("result", 1);
            case "setTimeLineUserSettings": {
                int type = parseInt(r.get("type"), 4047);
                int id = parseInt(r.get("id"), 4047);
                Map<Integer, Boolean> values = settings(u, type);
                if (!values.containsKey(id)) {
                    throw new Fail(4047, "Invalid setting " + id);
                }
                // The app sends the state the item had before the tap (0 checked, 1 unchecked): the tap turns it over.
                boolean on = "1".equals(r.get("value"));
                values.put(id, on);
                if (type == 0 && on) {
                    values.put(id == 1 ? 2 : 1, false);
                }
                return settingsJson(u, type);
            }
            case "newTimeLineInteractedSocialEvent": {
                int event = parseInt(r.get("idEvent"), 4047);
                if (!eventIds.containsValue(event)) {
                    throw new Fail(4047, "Invalid event");
                }
                if ("2".equals(r.get("idAction"))) {
                    list(shares, event).add(u.id);
                } else if (!likes(event).remove(u.id)) {
                    likes(event).add(u.id);
                }
                return Json.obj("result", 1);
            }
            case "deleteAccount":
                if (!u.id.equals(r.get("userId"))) {
                    throw new Fail(4018, "Access denied");
                }
                users.remove(u.id);
                for (User other : users.values()) {
                    other.friends.remove(u.id);
                    other.requestsIn.remove(u.id);
                }
                tokens.values().removeIf(t -> t[0].equals(u.id));
                return Json.obj("result", 1);
            case "FreemiumUserTest/NewUserTestPeriod": return newTestPeriod(r);
            case "FreemiumUserTest/GetEvaluationTest":
                return Json.obj("resultdata", evaluation(u));
            case "FreemiumUserTest/sendsummary": {
                String policy = decode64(r.get("PolicyNumber"))[0];
                if (!policy.matches("\\d{11}")) {
                    throw new Fail(5000, "Invalid policy number");
                }
                Map<String, Object> evaluation = evaluation(u);
                for (User other : users.values()) {
                    if (other != u && policy.equals(other.policy) && other.freemiumStatus == 4) {
                        throw new Fail(5001, "Duplicated policy number");
                    }
                }
                if (!policy.equals(u.policy)) {
                    throw new Fail(5000, "Invalid policy number");
                }
                if (!(Boolean) evaluation.get("IsTestPassed")) {
                    throw new Fail(4100, "Test not passed");
                }
                u.freemiumStatus = 4;
                return Json.obj("FreemiumUserStatus", 4);
            }
            case "FreemiumUserTest/StartUserSecondChance":
                if (u.freemiumStatus != 5) {
                    throw new Fail(4100, "No second chance");
                }
                u.secondChanceUsed = true;
                u.periodStart = new Date();
                u.freemiumStatus = 2;
                return Json.obj("FreemiumUserStatus", 2);
            default: return null;
        }
    }

    /** The GET services; null for an unknown one. */
    private Object get(Req r) {
        User u = r.user;
        switch (r.service) {
            case "forgottenpassword": {
                User found = byEmail(r.get("email"));
                if (found == null || found.passwordHash == null) {
                    throw new Fail(4037, "E-mail does not exist");
                }
                found.resetCode = UUID.randomUUID().toString();
                mail(found.email, "Your password", "Open " + r.base + "resetpassword?code=" + found.resetCode
                        + " to get a new password.");
                return Json.obj("result", 1);
            }
            case "GetAppVersion":
                if (empty(r.get("appVersion"))) {
                    throw new Fail(4094, "App version not found");
                }
                return Json.obj("result", compareVersions(r.get("appVersion"), minAppVersion()) >= 0 ? 1 : 0);
            case "GetPopupVersion": return Json.obj("MigrationVersion", Integer.getInteger("standin.migrationVersion", 0));
            case "GetStartupData":
                return Json.obj("NewFriendsRequests", u.requestsIn.size(), "TotalFriends", u.friends.size(),
                        "FreemiumUserStatus", freemiumStatus(u));
            case "getNotifications":
                return Json.obj("resultdata", Json.obj("totalNewFriendRequests", u.requestsIn.size(),
                        "totalFriends", u.friends.size()));
            case "getuseraccount": {
                Map<String, Object> data = Json.obj("UserId", u.id, "UserEmail", u.email);
                data.putAll(u.profile);
                data.put("Country", u.country);
                return Json.obj("resultdata", data);
            }
            case "downloadimage":
                if (u.photo == null) {
                    throw new Fail(4026, "No image to download");
                }
                try {
                    StandIn.send(r.exchange, 200, imageType(u.photo), u.photo);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return Boolean.TRUE;
            case "getUserExperience": return experience(u);
            case "getusertrips": {
                List<Object> list = new ArrayList<Object>();
                for (TripRec t : u.trips) {
                    list.add(Json.obj("TripIdUser", t.id, "DilId", t.dilId, "DateStart", iso(t.start), "DateEnd", iso(t.end),
                            "ScoreCornering", t.cornering, "ScoreBreaking", t.braking, "ScoreAcceleration", t.acceleration,
                            "GlobalScore", t.global, "ScoreInsurance", t.insurance, "Distance", t.distance));
                }
                return Json.obj("resultdata", list);
            }
            case "getAllBadgesIds": {
                List<Object> ids = new ArrayList<Object>();
                for (Object[] b : BADGES) {
                    ids.add(b[0]);
                }
                return Json.obj("resultdata", ids);
            }
            case "getBadges2": {
                List<Object> list = new ArrayList<Object>();
                for (long id : parseIds(r.get("ids"))) {
                    Object[] b = badge((int) id);
                    if (b != null) {
                        list.add(Json.obj("id", b[0], "name", b[1], "description", b[2], "allBadgesText", b[2],
                                "popupTitle", "New badge: " + b[1], "popupComments", "You unlocked it: " + b[2]));
                    }
                }
                return Json.obj("resultdata", list);
            }
            case "getFriendsList":
            case "getNewFriendRequests": {
                List<Object> list = new ArrayList<Object>();
                for (String id : r.service.equals("getFriendsList") ? u.friends : u.requestsIn) {
                    list.add(person(r, users.get(id), u, "ImageUrl"));
                }
                return Json.obj("resultdata", list);
            }
            case "getFindFriendsList": {
                String[] d = decode64(r.get("data"));
                if (d.length != 2 || !NETWORKS.contains(d[0]) || d[1].isEmpty()) {
                    throw new Fail(4068, "Social network error");
                }
                List<Object> list = new ArrayList<Object>();
                for (User other : users.values()) {
                    if (d[0].equals(other.network)) {
                        list.add(person(r, other, u, "ImageUrl"));
                    }
                }
                return Json.obj("resultdata", list);
            }
            case "searchuseraccount": {
                String text = String.valueOf(r.get("search")).toLowerCase(Locale.ROOT);
                if (text.length() < 3) {
                    throw new Fail(4047, "Search text too short");
                }
                List<Object> list = new ArrayList<Object>();
                for (User other : users.values()) {
                    String name = (other.profile.get("FistName") + " " + other.profile.get("LastName") + " "
                            + other.email).toLowerCase(Locale.ROOT);
                    if (other != u && other.activated && !settings(other, 4).get(10) && name.contains(text)) {
                        Map<String, Object> p = person(r, other, u, "ImageURL");
                        p.put("OurFriend", u.friends.contains(other.id));
                        list.add(p);
                    }
                }
                return Json.obj("resultdata", list);
            }
            case "getCommunityUserProfile": return friendProfile(r, u, other(r.get("friendId"), null));
            case "getTimeLineEvents": return timeline(r, u);
            case "getTimeLineUserSettings": return settingsJson(u, parseInt(r.get("settingType"), 4047));
            case "getTimeLineInteractedSocialEvent": {
                int event = parseInt(r.get("idEvent"), 4047);
                List<Object> likers = new ArrayList<Object>();
                for (String id : likes(event)) {
                    likers.add(userRef(r, users.get(id)));
                }
                List<Object> sharers = new ArrayList<Object>();
                for (String id : list(shares, event)) {
                    sharers.add(userRef(r, users.get(id)));
                }
                return Json.obj("likes", likers, "shares", sharers);
            }
            case "HasUserAcceptedLastTermsAndConditions": return Json.obj("resultdata", u.termsAccepted == termsVersion);
            case "HasUserAcceptedLastPrivacy": return Json.obj("resultdata", u.privacyAccepted == privacyVersion);
            default: return null;
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Accounts
    // ------------------------------------------------------------------------------------------------------------

    /**
     * The server's settings, given as system properties where the stand-in runs and read at each answer:
     * {@code standin.minAppVersion} (the oldest app version allowed, 1.0.0 by default) and
     * {@code standin.migrationVersion} (the migration notice of GetPopupVersion, 0 for none, by default).
     */
    private static String minAppVersion() {
        return System.getProperty("standin.minAppVersion", "1.0.0");
    }

    private Object login(Req r) {
        String[] d = decode64(r.get("data"));
        if (d.length != 2) {
            throw new Fail(4010, "data must hold two values");
        }
        if (!empty(r.get("appVersion")) && compareVersions(r.get("appVersion"), minAppVersion()) < 0) {
            throw new Fail(4012, "App version not allowed");
        }
        User u;
        if (NETWORKS.contains(d[0])) {
            u = bySocial(d[0], d[1]);
            if (u == null) {
                throw new Fail(4011, "Unknown social user");
            }
        } else {
            u = byEmail(d[0]);
            if (u == null) {
                throw new Fail(4043, "User not found");
            }
            if (u.passwordHash == null || !hash(u, d[1]).equals(u.passwordHash)) {
                throw new Fail(4011, "Wrong password");
            }
            if (!u.activated) {
                throw new Fail(4081, "Account not activated");
            }
        }
        if (!empty(r.get("country"))) {
            u.country = r.get("country");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Object[]{u.id, System.currentTimeMillis()});
        return Json.obj("token", token, "UserId", u.id, "FreemiumUserStatus", freemiumStatus(u));
    }

    private Object newAccount(Req r) {
        String[] d = decode64(r.get("data"));
        if (d.length != 9) {
            throw new Fail(4010, "data must hold nine values");
        }
        if (!"true".equals(d[2]) && !"false".equals(d[2])) {
            throw new Fail(4025, "Invalid newsletter");
        }
        if (d[3].length() < 2) {
            throw new Fail(4023, "Invalid language");
        }
        if (!d[8].isEmpty()) {
            parseDate("dd-MM-yyyy", d[8], 4045);
        }
        User u = new User();
        if (d[4].isEmpty()) {
            if (!d[0].matches("[^@\\s|]+@[^@\\s|]+\\.[^@\\s|]+")) {
                throw new Fail(4046, "Invalid e-mail");
            }
            if (d[1].length() < 4) {
                throw new Fail(4041, "Invalid password");
            }
            if (byEmail(d[0]) != null) {
                throw new Fail(4021, "E-mail already in use");
            }
            u.email = d[0];
        } else {
            if (!NETWORKS.contains(d[4]) || d[5].isEmpty()) {
                throw new Fail(4048, "Invalid social user");
            }
            if (bySocial(d[4], d[5]) != null) {
                throw new Fail(4021, "Account already exists");
            }
            u.network = d[4];
            u.socialToken = d[5];
            u.activated = true;
        }
        u.id = String.valueOf(nextUserId++);
        if (u.email != null) {
            u.passwordHash = hash(u, d[1]);
        }
        String appId = String.valueOf(r.get("appId"));
        u.country = !empty(r.get("country")) ? r.get("country")
                : appId.length() >= 2 ? appId.substring(appId.length() - 2).toLowerCase(Locale.ROOT) : null;
        u.profile.putAll(Json.obj("FistName", nullIfEmpty(d[6]), "LastName", nullIfEmpty(d[7]), "Birthday", nullIfEmpty(d[8]),
                "Phone", null, "AddressNumber", null, "AddressStreet", null, "AddressCity", null, "AddressPostcode", null,
                "DefaultLanguageId", d[3], "NewsletterActive", Boolean.valueOf(d[2]), "VehicleBrand", null,
                "VehicleVersion", null, "VehicleTypeId", 0));
        users.put(u.id, u);
        if (!u.activated) {
            mailActivation(r, u);
        }
        return Json.obj("UserId", u.id, "FreemiumUserStatus", u.freemiumStatus);
    }

    private void mailActivation(Req r, User u) {
        u.activationCode = UUID.randomUUID().toString();
        mail(u.email, "Activate your account", "Open " + r.base + "activate?code=" + u.activationCode
                + " to activate your account.");
    }

    private String activate(String code) {
        for (User u : users.values()) {
            if (code != null && code.equals(u.activationCode)) {
                u.activated = true;
                u.activationCode = null;
                return "Your account " + u.email + " is active.";
            }
        }
        return null;
    }

    private String resetPassword(String code) {
        for (User u : users.values()) {
            if (code != null && code.equals(u.resetCode)) {
                String password = UUID.randomUUID().toString().substring(0, 8);
                u.passwordHash = hash(u, password);
                u.resetCode = null;
                return "The new password of " + u.email + " is " + password;
            }
        }
        return null;
    }

    private Object updateAccount(Req r, User u) {
        int vehicle = parseInt(r.get("vehicletypeid"), 4024);
        if (!"true".equals(r.get("newsletteract")) && !"false".equals(r.get("newsletteract"))) {
            throw new Fail(4025, "Invalid newsletter");
        }
        if (empty(r.get("defaultlanguageid"))) {
            throw new Fail(4023, "Invalid language");
        }
        if (!empty(r.get("birthday"))) {
            parseDate("dd-MM-yyyy", r.get("birthday"), 4045);
        }
        u.profile.putAll(Json.obj("FistName", r.get("firstname"), "LastName", r.get("lastname"),
                "Birthday", nullIfEmpty(r.get("birthday")), "Phone", r.get("phone"), "AddressNumber", r.get("addressNumber"),
                "AddressStreet", r.get("addressStreet"), "AddressCity", r.get("addressCity"),
                "AddressPostcode", r.get("addressPostcode"), "DefaultLanguageId", r.get("defaultlanguageid"),
                "NewsletterActive", Boolean.valueOf(r.get("newsletteract")), "VehicleBrand", r.get("vehiclebrand"),
                "VehicleVersion", r.get("vehicleversion"), "VehicleTypeId", vehicle));
        return Json.obj("result", 1);
    }

    // ------------------------------------------------------------------------------------------------------------
    // Trips, points, levels, badges and records
    // ------------------------------------------------------------------------------------------------------------

    private Object newTrip(Req r, User u) {
        TripRec t = new TripRec();
        try {
            t.id = Long.parseLong(String.valueOf(r.get("tripid")));
        } catch (NumberFormatException e) {
            throw new Fail(4035, "Invalid trip id");
        }
        for (TripRec other : u.trips) {
            if (other.id == t.id) {
                throw new Fail(4036, "Trip already exists");
            }
        }
        t.dilId = "null".equals(r.get("dilid")) ? null : r.get("dilid");
        t.start = parseDate(ISO, r.get("datestart"), 4027);
        t.end = parseDate(ISO, r.get("dateend"), 4028);
        if (t.end.before(t.start)) {
            throw new Fail(4028, "End before start");
        }
        t.insurance = score(r.get("scoreinsurance"), 100, 4105);
        t.global = score(r.get("globalscore"), 300, 4029);
        t.cornering = score(r.get("scorecornering"), 100, 4030);
        t.braking = score(r.get("scorebreaking"), 100, 4031);
        t.acceleration = score(r.get("scoreacceleration"), 100, 4032);
        t.distance = score(r.get("distance"), Double.MAX_VALUE, 4044);
        u.trips.add(t);
        return experience(u);
    }

    private static double score(String text, double max, int code) {
        try {
            double value = Double.parseDouble(String.valueOf(text));
            if (value >= 0 && value <= max) {
                return value;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Fail(code, "Invalid value " + text);
    }

    private static TripRec trip(User u, String id) {
        for (TripRec t : u.trips) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        throw new Fail(4034, "No trip " + id + " for user");
    }

    /** The user's trips in time order, each with the points, badges and records it earned. */
    private static List<Step> history(User u) {
        List<TripRec> trips = new ArrayList<TripRec>(u.trips);
        Collections.sort(trips, new Comparator<TripRec>() {
            @Override
            public int compare(TripRec a, TripRec b) {
                int c = a.start.compareTo(b.start);
                return c != 0 ? c : Long.compare(a.id, b.id);
            }
        });
        List<Step> steps = new ArrayList<Step>();
        Set<Integer> unlocked = new LinkedHashSet<Integer>();
        double[] best = new double[7];
        double km = 0;
        for (TripRec t : trips) {
            Step s = new Step();
            s.trip = t;
            km += t.distance / 1000;
            s.rules.add(rule(1, "Trip completed", 10));
            s.rules.add(rule(2, "Driving score", (int) Math.round(t.global / 3)));
            s.rules.add(rule(3, "Distance", (int) (t.distance / 1000)));
            for (Object[] b : BADGES) {
                int id = (Integer) b[0];
                if (!unlocked.contains(id) && unlocks(id, steps.size() + 1, km, t)) {
                    unlocked.add(id);
                    s.badges.add(id);
                    s.rules.add(rule(0, "New badge: " + b[1], 50));
                }
            }
            for (Object rule : s.rules) {
                s.xp += (Integer) ((Map<?, ?>) rule).get("points");
            }
            double[] values = {0, t.global, t.acceleration, t.braking, t.cornering, t.distance, s.xp};
            for (int i = 1; i < values.length; i++) {
                if (!steps.isEmpty() && values[i] > best[i]) {
                    s.records.add(i);
                }
                best[i] = Math.max(best[i], values[i]);
            }
            s.highest = s.records.contains(6);
            steps.add(s);
        }
        return steps;
    }

    private static boolean unlocks(int badge, int trips, double km, TripRec t) {
        switch (badge) {
            case 1: return trips >= 1;
            case 2: return trips >= 10;
            case 3: return trips >= 50;
            case 4: return km >= 100;
            case 5: return km >= 1000;
            case 6: return t.global >= 270;
            case 7: return t.braking >= 95;
            default: return t.distance >= 100000;
        }
    }

    private static Map<String, Object> rule(int id, String text, int points) {
        return Json.obj("id", id, "text", text, "points", points);
    }

    private static int totalXp(List<Step> steps) {
        int xp = 0;
        for (Step s : steps) {
            xp += s.xp;
        }
        return xp;
    }

    private static int level(int xp) {
        int level = 0;
        while (level + 1 < LEVEL_POINTS.length && xp >= LEVEL_POINTS[level + 1]) {
            level++;
        }
        return level;
    }

    private Map<String, Object> experience(User u) {
        List<Step> steps = history(u);
        int xp = totalXp(steps);
        // Distances go out in metres, as the app formats every server distance (UtilsView.formatDistance).
        double metres = 0;
        double bestScore = 0;
        List<Object> badges = new ArrayList<Object>();
        for (Step s : steps) {
            metres += s.trip.distance;
            bestScore = Math.max(bestScore, s.trip.global);
            for (int b : s.badges) {
                badges.add(Json.obj("id", b, "unlocked", iso(s.trip.end)));
            }
        }
        int level = level(xp);
        boolean top = level + 1 >= LEVEL_POINTS.length;
        return Json.obj("resultdata", Json.obj("totalPoints", xp, "totalDistance", Gateway.round(metres),
                "totalSessions", steps.size(), "userLevel", level + 1, "userLevelName", LEVEL_NAMES[level],
                "bestScore", (int) bestScore, "nextLevel", top ? 0 : LEVEL_POINTS[level + 1] - xp,
                "nextLevelName", top ? LEVEL_NAMES[level] : LEVEL_NAMES[level + 1], "badges", badges));
    }

    /** What one stored trip earned, as getTripExperiencePoints answers it; null when the trip isn't stored. */
    private Map<String, Object> points(User u, long tripId) {
        List<Step> steps = history(u);
        for (Step s : steps) {
            if (s.trip.id == tripId) {
                return Json.obj("rules", s.rules, "badges", s.badges, "records", s.records, "tripxp", s.xp,
                        "userxp", totalXp(steps), "highest", s.highest);
            }
        }
        return null;
    }

    private static Object[] badge(int id) {
        for (Object[] b : BADGES) {
            if ((Integer) b[0] == id) {
                return b;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Community
    // ------------------------------------------------------------------------------------------------------------

    private User other(String id, User self) {
        User other = users.get(id);
        if (other == null) {
            throw new Fail(4043, "User not found");
        }
        if (other == self) {
            throw new Fail(4047, "That is the user itself");
        }
        return other;
    }

    private void befriend(User u, User other) {
        u.requestsIn.remove(other.id);
        other.requestsIn.remove(u.id);
        u.friends.add(other.id);
        other.friends.add(u.id);
        Event e = new Event();
        e.key = "friend:" + u.id + ":" + other.id + ":" + System.nanoTime();
        e.userId = u.id;
        e.relatedId = other.id;
        e.type = 2;
        e.date = new Date();
        friendEvents.add(e);
    }

    private static String name(User u) {
        Object first = u.profile.get("FistName");
        Object last = u.profile.get("LastName");
        String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return name.isEmpty() ? (u.email != null ? u.email : "Driver " + u.id) : name;
    }

    private static String photo(Req r, User u) {
        return u.photo == null ? "" : r.base + "getUserImage?id=" + u.id;
    }

    private Map<String, Object> person(Req r, User other, User viewer, String imageKey) {
        List<Step> steps = history(other);
        int xp = totalXp(steps);
        Map<String, Object> p = Json.obj("UserID", other.id, "FirstName", other.profile.get("FistName"),
                "LastName", other.profile.get("LastName"), "UserEmail", other.email);
        for (String key : new String[]{"AddressCity", "AddressNumber", "AddressPostcode", "AddressStreet", "Phone"}) {
            p.put(key, other.profile.get(key));
        }
        p.putAll(Json.obj("ExperiencePoints", xp, "LevelName", LEVEL_NAMES[level(xp)],
                "ConnectRequestReceived", viewer.requestsIn.contains(other.id),
                "ConnectRequestSent", other.requestsIn.contains(viewer.id), "Connected", viewer.friends.contains(other.id),
                imageKey, photo(r, other), "SocialID", other.network == null ? null : other.network + ":" + other.id,
                "IsUsingApp", true));
        return p;
    }

    private boolean visible(User owner, User viewer) {
        return owner == viewer || owner.friends.contains(viewer.id) || settings(owner, 0).get(1);
    }

    private Object friendProfile(Req r, User viewer, User other) {
        List<Step> steps = history(other);
        int xp = totalXp(steps);
        double metres = 0;
        List<Object> badges = new ArrayList<Object>();
        List<Object> trips = new ArrayList<Object>();
        boolean visible = visible(other, viewer);
        for (Step s : steps) {
            metres += s.trip.distance;
            badges.addAll(s.badges);
            if (visible) {
                trips.add(Json.obj("Score", s.trip.global, "Date", iso(s.trip.start)));
            }
        }
        int relationship = viewer.friends.contains(other.id) ? 2 : other.requestsIn.contains(viewer.id) ? 1 : 0;
        return Json.obj("isPublic", settings(other, 0).get(1), "resultdata", Json.obj("UserId", other.id,
                "ImageUrl", photo(r, other), "FirstName", other.profile.get("FistName"),
                "LastName", other.profile.get("LastName"), "VehicleVersion", other.profile.get("VehicleVersion"),
                "AddressCity", other.profile.get("AddressCity"), "TotalFriends", other.friends.size(),
                "LevelName", LEVEL_NAMES[level(xp)], "TotalXP", xp, "TotalKms", Gateway.round(metres),
                "TotalSessions", steps.size(), "FriendRelationship", relationship, "BadgesId", badges, "Trips", trips));
    }

    /** The events of a user: its trips, badges and records (from the stored trips) and its friendships. */
    private List<Event> events(User u) {
        List<Event> events = new ArrayList<Event>();
        for (Step s : history(u)) {
            String km = String.format(Locale.ROOT, "%.1f", s.trip.distance / 1000);
            events.add(event("trip:" + u.id + ":" + s.trip.id, u, 4, 0, s.trip.end,
                    name(u) + " drove " + km + " km with a score of " + Math.round(s.trip.global)));
            for (int b : s.badges) {
                events.add(event("badge:" + u.id + ":" + b, u, 1, b, s.trip.end, name(u) + " unlocked the badge " + badge(b)[1]));
            }
            for (int rec : s.records) {
                events.add(event("record:" + u.id + ":" + s.trip.id + ":" + rec, u, 3, rec, s.trip.end,
                        name(u) + " set a new " + RECORD_NAMES[rec] + " record"));
            }
        }
        for (Event e : friendEvents) {
            if (e.userId.equals(u.id) || e.relatedId.equals(u.id)) {
                User one = users.get(e.userId);
                User two = users.get(e.relatedId);
                if (one != null && two != null) {
                    e.title = name(one) + " and " + name(two) + " are now friends";
                    events.add(e);
                }
            }
        }
        return events;
    }

    private Event event(String key, User u, int type, int subId, Date date, String title) {
        Event e = new Event();
        e.key = key;
        e.userId = u.id;
        e.type = type;
        e.subId = subId;
        e.date = date;
        e.title = title;
        return e;
    }

    private int eventId(Event e) {
        Integer id = eventIds.get(e.key);
        if (id == null) {
            id = eventIds.size() + 1;
            eventIds.put(e.key, id);
        }
        return id;
    }

    private Object timeline(Req r, User u) {
        int limit = parseInt(r.get("limit"), 4047);
        int page = parseInt(r.get("offset"), 4047);
        String view = r.get("idView");
        List<Event> events = new ArrayList<Event>();
        if ("2".equals(view)) {
            events.addAll(events(u));
        } else if ("3".equals(view)) {
            User friend = other(r.get("friendId"), null);
            if (visible(friend, u)) {
                events.addAll(shared(friend, events(friend)));
            }
        } else if ("1".equals(view)) {
            events.addAll(events(u));
            for (String id : u.friends) {
                for (Event e : shared(users.get(id), events(users.get(id)))) {
                    if (!events.contains(e)) {
                        events.add(e);
                    }
                }
            }
        } else {
            throw new Fail(4047, "Invalid view");
        }
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                int c = b.date.compareTo(a.date);
                return c != 0 ? c : a.key.compareTo(b.key);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (int i = page * limit; i < Math.min(events.size(), (page + 1) * limit); i++) {
            Event e = events.get(i);
            int id = eventId(e);
            User owner = users.get(e.userId);
            User related = e.relatedId == null ? null : users.get(e.relatedId);
            List<String> sharers = list(shares, id);
            SimpleDateFormat format = format("yyyyMMddHHmmss");
            list.add(Json.obj("id", id, "eventType", Json.obj("type", e.type, "id", e.subId),
                    "dateTime", format.format(e.date), "title", e.title, "likes", likes(id).size(),
                    "shares", sharers.size(), "isShared", sharers.contains(u.id) ? 1 : 0,
                    "isLiked", likes(id).contains(u.id) ? 1 : 0, "user", userRef(r, owner), "relatedUser", userRef(r, related),
                    "sharedBy", userRef(r, sharers.isEmpty() ? null : users.get(sharers.get(sharers.size() - 1)))));
        }
        return Json.obj("eventDataResult", list);
    }

    /** The events that the owner's sharing settings show to others. */
    private List<Event> shared(User owner, List<Event> events) {
        List<Event> list = new ArrayList<Event>();
        Map<Integer, Boolean> sharing = settings(owner, 1);
        for (Event e : events) {
            if (sharing.get(new int[]{0, 3, 4, 5, 6}[e.type])) {
                list.add(e);
            }
        }
        return list;
    }

    private Map<String, Object> userRef(Req r, User u) {
        return u == null ? Json.obj("id", "", "name", "", "photoURL", "")
                : Json.obj("id", u.id, "name", name(u), "photoURL", photo(r, u));
    }

    private Set<String> likes(int event) {
        Set<String> set = likes.get(event);
        if (set == null) {
            set = new LinkedHashSet<String>();
            likes.put(event, set);
        }
        return set;
    }

    private static List<String> list(Map<Integer, List<String>> map, int key) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            map.put(key, list);
        }
        return list;
    }

    private static Map<Integer, Boolean> settings(User u, int type) {
        if (type < 0 || type >= SETTING_ITEMS.length || SETTING_ITEMS[type].length == 0) {
            throw new Fail(4047, "Invalid setting type " + type);
        }
        Map<Integer, Boolean> values = u.settings.get(type);
        if (values == null) {
            values = new LinkedHashMap<Integer, Boolean>();
            for (int i = 0; i < SETTING_ITEMS[type].length; i++) {
                values.put(SETTING_ITEMS[type][i], SETTING_DEFAULTS[type][i]);
            }
            u.settings.put(type, values);
        }
        return values;
    }

    private static Object settingsJson(User u, int type) {
        return Json.obj("settings", Json.obj("type", type, "values", settings(u, type)));
    }

    // ------------------------------------------------------------------------------------------------------------
    // Freemium test period
    // ------------------------------------------------------------------------------------------------------------

    private Object newTestPeriod(Req r) {
        String[] d = decode64(r.get("data"));
        if (d.length != 6) {
            throw new Fail(4099, "Invalid parameters");
        }
        for (String value : d) {
            if (value.isEmpty()) {
                throw new Fail(4099, "Invalid parameters");
            }
        }
        if (!d[2].matches("\\d{11}")) {
            throw new Fail(4099, "Invalid policy number");
        }
        parseDate("dd-MM-yyyy", d[3], 4099);
        User u = r.user != null ? r.user : byEmail(d[5]);
        if (u == null) {
            throw new Fail(4099, "Unknown user " + d[5]);
        }
        if (u.freemiumStatus >= 2) {
            throw new Fail(4098, "Freemium user exists");
        }
        boolean duplicated = false;
        for (User other : users.values()) {
            duplicated |= other != u && d[2].equals(other.policy);
        }
        u.policy = d[2];
        u.periodStart = new Date();
        u.freemiumStatus = 2;
        return Json.obj("resultdata", Json.obj("DuplicatedPolicyNumber", duplicated), "FreemiumUserStatus", 2);
    }

    /** The user's freemium status, moved on when its test period timed out. */
    private int freemiumStatus(User u) {
        if (u.periodStart != null) {
            evaluation(u);
        }
        return u.freemiumStatus;
    }

    /** The test period's milestones from the trips driven in it; moves a timed-out user on. */
    private Map<String, Object> evaluation(User u) {
        if (u.periodStart == null) {
            throw new Fail(4100, "Not a freemium test user");
        }
        long day = 24L * 3600 * 1000;
        Date finish = new Date(u.periodStart.getTime() + PERIOD_DAYS * day);
        double distance = 0;
        double insurance = 0;
        int count = 0;
        Set<Long> weeks = new LinkedHashSet<Long>();
        for (TripRec t : u.trips) {
            if (!t.start.before(u.periodStart) && !t.start.after(finish)) {
                distance += t.distance;
                insurance += t.insurance;
                count++;
                weeks.add((t.start.getTime() - u.periodStart.getTime()) / (7 * day));
            }
        }
        int run = 0;
        int longest = 0;
        for (long w = 0; w <= PERIOD_DAYS / 7; w++) {
            run = weeks.contains(w) ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        double average = count == 0 ? 0 : Gateway.round(insurance / count);
        boolean passed = distance >= MIN_DISTANCE && count >= MIN_TRIPS && longest >= MIN_WEEKS && average >= MIN_INSURANCE;
        boolean timeout = new Date().after(finish);
        if (u.freemiumStatus == 2 && timeout && !passed) {
            u.freemiumStatus = u.secondChanceUsed ? 3 : 5;
        }
        return Json.obj("FreemiumUserStatus", u.freemiumStatus, "IsTestPassed", passed, "IsTestPeriodTimeOut", timeout,
                "StartTestDate", iso(u.periodStart), "FinishTestDate", iso(finish),
                "PolicyNumber", Base64.getEncoder().encodeToString(u.policy.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                "RemainingDayTrips", Math.max(0, (finish.getTime() - System.currentTimeMillis()) / day),
                "UserMilestones", Json.obj("InsuranceScore", average,
                        "DistanceMilestone", Json.obj("Min", MIN_DISTANCE, "Current", distance),
                        "TripsNumberMilestone", Json.obj("Min", MIN_TRIPS, "Current", count),
                        "ConsecutiveWeeksMilestone", Json.obj("Min", MIN_WEEKS, "Current", longest)));
    }

    // ------------------------------------------------------------------------------------------------------------
    // Documents, images, mails and small helpers
    // ------------------------------------------------------------------------------------------------------------

    /** A terms or privacy document in the asked language, with its ETag; 304 when the app holds it already. */
    private Object document(Req r, String title, String kind, int version) throws IOException {
        String language = r.get("language");
        if (empty(language)) {
            return null;
        }
        String etag = "\"" + kind + "-" + language + "-" + version + "\"";
        r.exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(r.exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            StandIn.send(r.exchange, 304, null, null);
        } else {
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>Version " + version + " for " + r.get("appId") + ", language " + language
                    + ".</p><p>The stand-in backend keeps your account, trips and community data in memory only.</p></body></html>";
            StandIn.send(r.exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
        }
        return Boolean.TRUE;
    }

    private void page(Req r, String text) throws IOException {
        String html = "<html><body><p>" + (text == null ? "This link is not valid." : text) + "</p></body></html>";
        StandIn.send(r.exchange, text == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private void mail(String to, String subject, String body) {
        mails.add(Json.obj("to", to, "subject", subject, "body", body));
        System.out.println("standin: mail to " + to + ": " + subject + " - " + body);
    }

    /** A round badge or link icon, its colour from the id, its size from the screen density. */
    private static byte[] icon(int id, String density, String size) throws IOException {
        double scale = "ldpi".equals(density) ? 0.75 : "hdpi".equals(density) ? 1.5 : "xhdpi".equals(density) ? 2
                : "xxhdpi".equals(density) ? 3 : 1;
        int px = (int) (("large".equals(size) ? 128 : 48) * scale);
        BufferedImage image = new BufferedImage(px, px, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((id * 0.13f) % 1f, 0.7f, 0.9f));
        g.fillOval(0, 0, px, px);
        g.setColor(Color.WHITE);
        g.fillOval(px / 4, px / 4, px / 2, px / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String imageType(byte[] image) {
        return image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User bySocial(String network, String token) {
        for (User u : users.values()) {
            if (network.equals(u.network) && token.equals(u.socialToken)) {
                return u;
            }
        }
        return null;
    }

    /** The values of a base64 {@code data} parameter, split at '|' with empty slots kept. */
    static String[] decode64(String value) {
        if (value == null) {
            throw new Fail(4010, "Missing parameter");
        }
        try {
            return new String(Base64.getMimeDecoder().decode(value), java.nio.charset.StandardCharsets.UTF_8).split("\\|", -1);
        } catch (IllegalArgumentException e) {
            throw new Fail(4047, "Invalid base64");
        }
    }

    private static String hash(User u, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((u.id + ":" + password).getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    private static String iso(Date date) {
        return format(ISO).format(date);
    }

    private static Date parseDate(String pattern, String text, int code) {
        try {
            return format(pattern).parse(String.valueOf(text));
        } catch (ParseException e) {
            throw new Fail(code, "Invalid date " + text);
        }
    }

    private static int parseInt(String text, int code) {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            throw new Fail(code, "Invalid number " + text);
        }
    }

    /** "[1,2,3]" as sent for trip and badge ids. */
    private static long[] parseIds(String text) {
        String inner = String.valueOf(text).replaceAll("[\\[\\]\\s]", "");
        if (inner.isEmpty()) {
            return new long[0];
        }
        String[] parts = inner.split(",");
        long[] ids = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                ids[i] = Long.parseLong(parts[i]);
            } catch (NumberFormatException e) {
                throw new Fail(4047, "Invalid ids " + text);
            }
        }
        return ids;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i].replaceAll("\\D.*", ""), 4094) : 0;
            int q = i < y.length ? parseInt(y[i].replaceAll("\\D.*", ""), 4094) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String nullIfEmpty(String value) {
        return empty(value) ? null : value;
    }
}
