package com.dalnetix.drivesmart.webservices;

import android.app.Application;

import com.dalnetix.drivesmart.AppTestRunner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in backend's rules that login and trip upload rest on, through the wire format of WebServiceRequest:
 * raw GET query, form POST, base64 data with '|', apikey and token headers.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class BackendTest {

    private static final String URL = "http://backend-int.example/ws/3_0/";

    private final String email = "ana" + System.nanoTime() + "@example.com";

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** An account logs in only once activated from its mail, and only with its password; the token opens the profile. */
    @Test
    public void loginChecksTheStoredAccount() throws Exception {
        JSONObject created = post("newaccount", null, "data", b64(email + "|secret1|true|de|||Ana|Berg|05-03-1990"),
                "appVersion", "1.9.15", "appId", "DriveSmart_DE", "languageId", "de");
        assertEquals(4081, error(login("secret1")));

        activate();
        assertEquals(4011, error(login("wrong")));
        JSONObject login = login("secret1");
        assertEquals(created.getString("UserId"), login.getString("UserId"));

        assertEquals(4016, error(get("getuseraccount", null, "appId", "DriveSmart_DE")));
        JSONObject profile = get("getuseraccount", login.getString("token")).getJSONObject("resultdata");
        assertEquals("Ana", profile.getString("FistName"));
        assertEquals(email, profile.getString("UserEmail"));
    }

    /** Points, levels and badges are computed from the stored trips: a second trip adds its points, deleting it takes them away. */
    @Test
    public void experienceFollowsTheStoredTrips() throws Exception {
        post("newaccount", null, "data", b64(email + "|secret1|false|de|||Ana|Berg|"), "appId", "DriveSmart_DE");
        activate();
        String token = login("secret1").getString("token");

        JSONObject first = newTrip(token, "1425200000123", "2015-03-01T10:00:00Z", "255.5", "12500.0").getJSONObject("resultdata");
        // 10 for the trip, 255.5 / 3 for the score, 12 for the km, 50 for the badge "First trip"
        assertEquals(157, first.getInt("totalPoints"));
        assertEquals(1, first.getJSONArray("badges").getJSONObject(0).getInt("id"));
        newTrip(token, "1425300000456", "2015-03-02T10:00:00Z", "285.0", "120000.0");
        assertEquals(4036, error(newTrip(token, "1425300000456", "2015-03-02T10:00:00Z", "285.0", "120000.0")));

        JSONArray points = post("getStoredTripsExperiencePoints", token, "ids", "[1425200000123,1425300000456]")
                .getJSONArray("resultdata");
        int total = get("getUserExperience", token).getJSONObject("resultdata").getInt("totalPoints");
        assertEquals(points.getJSONObject(0).getInt("tripxp") + points.getJSONObject(1).getInt("tripxp"), total);
        assertTrue(points.getJSONObject(1).getBoolean("highest"));
        assertEquals(2, get("getusertrips", token).getJSONArray("resultdata").length());

        post("deletetrip", token, "email", email, "tripid", "1425300000456");
        JSONObject after = get("getUserExperience", token).getJSONObject("resultdata");
        assertEquals(157, after.getInt("totalPoints"));
        assertEquals(1, after.getInt("totalSessions"));
        assertFalse(after.toString().contains("\"id\":4"));
    }

    private JSONObject newTrip(String token, String id, String start, String global, String distance) throws Exception {
        return post("newtrip", token, "tripid", id, "dilid", "null", "datestart", start, "dateend", start.replace("T10", "T11"),
                "scoreinsurance", "70.0", "globalscore", global, "scorecornering", "90.0", "scoreacceleration", "90.0",
                "scorebreaking", "90.0", "distance", distance);
    }

    private JSONObject login(String password) throws Exception {
        return post("login", null, "data", b64(email + "|" + password), "appVersion", "1.9.15", "appId", "DriveSmart_DE",
                "languageId", "de");
    }

    /** Opens the activation link of the mail that the account got. */
    private void activate() throws Exception {
        String mails = EntityUtils.toString(HttpClients.createDefault()
                .execute(new HttpGet("http://backend-int.example/mailbox?to=" + email)).getEntity());
        Matcher link = Pattern.compile("http://\\S+activate\\?code=[\\w-]+").matcher(mails);
        assertTrue(link.find());
        assertEquals(200, HttpClients.createDefault().execute(new HttpGet(link.group())).getStatusLine().getStatusCode());
    }

    private static int error(JSONObject json) throws Exception {
        return json.getJSONObject("error").getInt("code");
    }

    private static String b64(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes());
    }

    private static JSONObject get(String service, String token, String... params) throws Exception {
        StringBuilder query = new StringBuilder("?");
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(params[i]).append('=').append(params[i + 1]);
        }
        return execute(new HttpGet(URL + service + query), token);
    }

    private static JSONObject post(String service, String token, String... params) throws Exception {
        HttpPost post = new HttpPost(URL + service);
        List<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) {
            list.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
        return execute(post, token);
    }

    private static JSONObject execute(HttpUriRequest request, String token) throws Exception {
        if (token != null) {
            request.addHeader("token", token);
        }
        request.addHeader("apikey", "ANDROID_TOKEN_DEV_PLACEHOLDER");
        HttpResponse response = HttpClients.createDefault().execute(request);
        assertTrue(response.getEntity().getContentType().getValue().contains("application/json"));
        return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
    }
}
