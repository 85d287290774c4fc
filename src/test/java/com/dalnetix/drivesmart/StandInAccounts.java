package com.dalnetix.drivesmart;

import com.dalnetix.drivesmart.login.LoginManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: prepares accounts on the stand-in backend (stubs/standin) in its wire format (form POST, GET
 * query, base64 data with '|', apikey and token headers), as another device of the user would.
 */
public final class StandInAccounts {

    public static final String URL = "http://backend-int.example/ws/3_0/";
    public static final String PASSWORD = "secret1";

    private StandInAccounts() {
    }

    /** Creates and activates an account with the given first name, which has accepted the terms; returns its e-mail. */
    public static String account(String name) throws Exception {
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        post("newaccount", null, "data", b64(email + "|" + PASSWORD + "|false|de|||" + name + "|Berg|"),
                "appId", "DriveSmart_DE");
        activate(email);
        String token = login(email, PASSWORD).getString("token");
        post("userAcceptance/TermsAndConditions", token);
        post("userAcceptance/Privacy", token);
        return email;
    }

    /** Creates an account and logs it in on this device, as a login stores it; returns the login's answer. */
    public static JSONObject loggedIn(String name) throws Exception {
        String email = account(name);
        JSONObject login = login(email, PASSWORD);
        LoginManager.userLogged(login.getString("UserId"), email, PASSWORD, true, true);
        return login;
    }

    /** Opens the activation link of the mail that the account got. */
    public static void activate(String email) throws Exception {
        String mails = EntityUtils.toString(HttpClients.createDefault()
                .execute(new HttpGet("http://backend-int.example/mailbox?to=" + email)).getEntity());
        Matcher link = Pattern.compile("http://\\S+activate\\?code=[\\w-]+").matcher(mails);
        assertTrue(link.find());
        HttpClients.createDefault().execute(new HttpGet(link.group()));
    }

    /** Stores a trip of 12.5 km with a global score of 255.5 (March 1st, 2015) for the token's user; returns the answer. */
    public static JSONObject storeTrip(String token) throws Exception {
        return post("newtrip", token, "tripid", "1425200000123", "dilid", "null",
                "datestart", "2015-03-01T10:00:00Z", "dateend", "2015-03-01T11:00:00Z", "scoreinsurance", "70.0",
                "globalscore", "255.5", "scorecornering", "90.0", "scoreacceleration", "90.0", "scorebreaking", "90.0",
                "distance", "12500.0");
    }

    public static JSONObject login(String email, String password) throws Exception {
        return post("login", null, "data", b64(email + "|" + password), "appVersion", "1.9.15", "appId", "DriveSmart_DE",
                "languageId", "de");
    }

    public static String b64(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes());
    }

    public static JSONObject get(String service, String token, String... params) throws Exception {
        StringBuilder query = new StringBuilder("?");
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(params[i]).append('=').append(params[i + 1]);
        }
        return execute(new HttpGet(URL + service + query), token);
    }

    public static JSONObject post(String service, String token, String... params) throws Exception {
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
        return new JSONObject(EntityUtils.toString(HttpClients.createDefault().execute(request).getEntity(), "UTF-8"));
    }
}
