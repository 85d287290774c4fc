package com.dalnetix.drivesmart.webservices;

import static com.dalnetix.drivesmart.webservices.WebServices.RequestType.*;
import static com.dalnetix.drivesmart.webservices.WebServices.ServiceError.*;

import android.content.Context;
import android.util.Base64;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.login.LoginManager.LoginListener;
import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.model.Person;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsHtml;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.ServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Entrypoint to call WebServices. Use one of the static methods do get different type of data
 * you want from the server.
 * Take into account that this is a Stateless class. All methods are static.
 *
 */
public class WebServices implements Constants {

    /** TAG for logging. */
    private static final String TAG = "WebServices";

    /**
     * MAXIMUM NUMBER OF RETRIES TO AUTHENTICATE.
     */
    private static final int MAXIMUM_RETRIES = 10;

    /**
     * Initialize the webservice with the server URL. When a new token is needed a login is retried
     * up to MAXIMUM_RETRIES times, and the stored token is dropped when the user logs out.
     *
     */
    public static void initialize(final Context mContextActivity, final String UrlWebService) {

        WebServiceRequest.initialize(UrlWebService, new WebServiceRequest.WebServicesInterface() {

            @Override
            public void onNeedNewToken(final WebServicesCallback callback, final int retries) {
                // Counts 0 to 9 start another login that carries the same count. At 10 or more no
                // request is made, and the caller is answered at once with
                // ServiceErrorAuthentication under RequestTypeLogin and no payload.
                if (retries < MAXIMUM_RETRIES) {
                    Debugger.debug("retries", "RETRIES --> " + retries);
                    // This login overload wraps the callback, so a failed or credential-less login
                    // also logs the user out before this callback is answered.
                    login(callback, retries);
                }else{
                    Debugger.debug("retries", "MAXIMUM NUMBER OF RETRIES COMPLETE!");
                    callback.onWebServiceResponse(RequestTypeLogin, ServiceErrorAuthentication, null, null);
                }
            }
        });

        LoginManager.addListener(new LoginListener() {

            @Override
            public void onLoginChanged(boolean logged) {
                // Only the change to logged out is acted on; logging in calls nothing here.
                if (!logged) {
                    Debugger.debug("loginTest", "WEBSERVICES --> User NOT Logged --> token = null");
                    WebServiceRequest.userLoggedOut();
                }
            }
        });
    }

    /**
     * Sends a login request passing stored mail and password. Should be used to force login
     * again when needed. Most times, it should not be needed to be called directly, since it is
     * called on demand (when a login is needed to make a request will be done).
     *
     * @param callback
     * @return
     */
    public static WebServiceRequest login(final WebServicesCallback callback, final int retries) {
        // Credentials are read once here. A null or empty value is still sent, as an empty slot in
        // data, and then forces a logout when the answer comes.
        final String username = LoginManager.getUserName();
        final String pass = LoginManager.getUserPassword();

        return login(username, pass, new WebServicesCallback() {

            @Override
            public void onWebServiceResponse(RequestType requestType, ServiceError error, byte[] response, JSONObject jsonObject) {
                // The check uses the credentials read when login was called, not when the answer
                // arrives. Empty stored credentials log out on any result, even ServiceErrorNone.
                // Otherwise only ServiceErrorAuthentication logs out, and other errors such as
                // ServiceErrorConnection keep the session.
                if (username == null || username.equals("") || pass == null || pass.equals("") || error == ServiceErrorAuthentication) {
                    LoginManager.logOut();
                }
                // Runs after any logout above, so the caller handles the answer with the user
                // already logged out.
                callback.onWebServiceResponse(requestType, error, response, jsonObject);
            }
        }, retries);
    }

    /**
     * Registers a new user for the test period. All the values are sent base64 encoded in the data parameter.
     */
    public static WebServiceRequest newUserTestPeriod(String name, String lastname, String policyNumber, String birthDate, String mail, String licenseNumber, final WebServicesCallback callback) {
        // licenseNumber goes before mail here, the reverse of the parameter order.
        String encodedData = getBase64Encoded(name, lastname, policyNumber, birthDate, licenseNumber, mail);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", encodedData);

        return startRequest(RequestType.RequestTypeNewUserTestPeriod, callback, params, 0,  null);
    }


    public static WebServiceRequest getEvaluationTest(final WebServicesCallback callback) {
        return startRequest(RequestTypeGetEvaluationTest, callback, 0);
    }

    public static WebServiceRequest sendEvaluationTest(String policyNumber, final WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("PolicyNumber", getBase64Encoded(policyNumber));

        return startRequest(RequestType.RequestTypeSendSummary, callback, params, 0,  null);
    }

    /**
     * Create a new user account.
     *
     * @param callback
     * @return
     */
    public static WebServiceRequest createNewAccount(NewAccount newAccount,
            final WebServicesCallback callback) {
        String language = getLanguage(newAccount.getLanguage());
        Debugger.debug("createNewAccount", "Language --> " + language);
        // The order of these fields is their order inside data. A null socialId or socialToken
        // becomes an empty slot, so name, surname and birthday keep their positions. The language
        // went through getLanguage, which keeps only its first two characters.
        String data = getBase64Encoded(newAccount.getUserName(), newAccount.getPassword(), String.valueOf(newAccount.isNewsletter()), language, newAccount.getSocialId(), newAccount.getSocialToken(), newAccount.getName(), newAccount.getSurname(), UtilsDate.getBirthDayFromCalendar(newAccount.getBirthday()));
        Debugger.debug("createNewAccount", "birthday --> " + UtilsDate.getBirthDayFromCalendar(newAccount.getBirthday()));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", data);
        params.put("appVersion", UtilsApplication.getAppVersionOnly(Application.getContext()));

        // Same country rule as login: only for multi-country builds, in lower case.
        if(UtilsLanguage.isMultiCountry()){
            params.put("country", UtilsLanguage.getCurrentCountryCode().toLowerCase());
        }
        return startRequest(RequestTypeNewAccount, callback, params, 0, null);
    }

    /**
     * Execute login against server for the given username and password.
     *
     * @param username Email field from the account.
     * @param password Password field from the account.
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest login(String username, String password, final WebServicesCallback callback, final int retries) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", getBase64Encoded(username, password));
        params.put("appVersion", UtilsApplication.getAppVersionOnly(Application.getContext()));

        // The country is sent only when the app is multi-country, and always in lower case.
        if(UtilsLanguage.isMultiCountry()){
            params.put("country", UtilsLanguage.getCurrentCountryCode().toLowerCase());
        }

        return startRequest(RequestTypeLogin, callback, params, retries, null);
    }

    /**
     * Update the fields of the user profile.
     *
     * @param profile  Object containing all fields from user profile.
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest updateAccount(UserProfile profile, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("addressCity", profile.getAddressCity());
        params.put("addressNumber", profile.getAddressNumber());
        params.put("addressPostcode", profile.getAddressPostcode());
        params.put("addressStreet", profile.getAddressStreet());
        params.put("firstname", profile.getFirstName());
        // The two-letter cut happens here, outside the try in getLanguage. A null or one-letter
        // profile language therefore throws out of updateAccount instead of being returned
        // unchanged.
        params.put("defaultlanguageid", getLanguage(profile.getLanguage().substring(0, 2)));
        params.put("lastname", profile.getLastName());
        params.put("newsletteract", String.valueOf(profile.getNewsLetterUpdates()));
        params.put("phone", profile.getPhone());
        params.put("vehiclebrand", profile.getVehicleBrand());
        params.put("vehicleversion", profile.getVehicleVersion());
        params.put("vehicletypeid", String.valueOf(profile.getVehicleCombustion()));
        params.put("birthday", UtilsDate.getBirthDayFromCalendar(profile.getBirthday()));
        Debugger.debug("birthday", "birthday --> " + UtilsDate.getBirthDayFromCalendar(profile.getBirthday()));

        return startRequest(RequestTypeUpdateAccount, callback, params, 0, null);
    }

    /**
     * Call changepassword web service. The mail, the current password and the new password are
     * sent together in the data parameter.
     *
     * @param oldPass  Current password.
     * @param newPass  New password.
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest changePassword(String oldPass, String newPass,
            String eMail, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", getBase64Encoded(eMail, oldPass, newPass));

        return startRequest(RequestTypeChangePassword, callback, params, 0, null);
    }

    /**
     * Upload an image to the current user account. The bytes are sent as the request data.
     */
    public static WebServiceRequest uploadImage(byte[] data, WebServicesCallback callback) {
        return startRequest(RequestTypeUploadImage, callback, data, 0);
    }

    /**
     * Download the image stored for the current user account.
     *
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest downloadImage(WebServicesCallback callback) {
        return startRequest(RequestTypeDownloadImage, callback, 0);
    }

    /**
     * Get user account from server.
     *
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest getUserAccount(WebServicesCallback callback) {
        return startRequest(RequestTypeGetUserAccount, callback, 0);
    }

    public static WebServiceRequest getUserExperience(WebServicesCallback callback) {
        return startRequest(RequestTypeGetUserExperience, callback, 0);
    }

    /**
     * Call forgotpassword web service for the given mail.
     *
     * @param eMail current user mail.
     */
    public static WebServiceRequest forgotPassword(String eMail, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", eMail);

        return startRequest(RequestTypeForgotPassword, callback, params, 0, null);
    }

    public static WebServiceRequest resendActivationLink(String eMail, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", getBase64Encoded(eMail));

        return startRequest(RequestTypeResendActivationEmail, callback, params, 0, null);
    }


    /**
     * Send the trip data to the server so a score is calculated.
     *
     * @param t        A trip object with all the fields required by the webservice filled.
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest newTrip(Trip t, WebServicesCallback callback) {
        // Add the parameters required by the new trip web service and start the request.
        HashMap<String, String> params = new HashMap<String, String>();
        // The ids are sent as their decimal text, and both dates as ISO 8601 strings.
        params.put("tripid", "" + t.getId());
        params.put("dilid", "" + t.getIdDIL());
        params.put("datestart", UtilsDate.formatISO8601(t.getStartDate()));
        params.put("dateend", UtilsDate.formatISO8601(t.getEndDate()));
        params.put("scoreinsurance", String.valueOf(t.getScoreInsurance()));
        params.put("globalscore", String.valueOf(t.getScoreGlobal()));
        params.put("scorecornering", String.valueOf(t.getScoreTurns()));
        params.put("scoreacceleration", String.valueOf(t.getScoreAcceleration()));
        params.put("scorebreaking", String.valueOf(t.getScoreBraking()));
        params.put("distance", String.valueOf(t.getTotalDistance()));

        return startRequest(RequestTypeNewTrip, callback, params, 0, null);
    }

    public static WebServiceRequest deleteTrip(Trip t, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The mail comes from the logged-in user at call time, not from the trip.
        params.put("email", LoginManager.getUserName());
        params.put("tripid", "" + t.getId());

        return startRequest(RequestTypeDeleteTrip, callback, params, 0, null);
    }

    /**
     * Call the service to set the trip data. No parameters are sent with the request.
     *
     * @param trip     Trip with the data (not used by the request).
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest setTripData(Trip trip, WebServicesCallback callback) {
        return startRequest(RequestTypeSetTripData, callback, 0);
    }

    /**
     * Call the service to get the trip data. No parameters are sent with the request.
     *
     * @param trip     Trip to get the data for (not used by the request).
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest getTripData(Trip trip, WebServicesCallback callback) {
        return startRequest(RequestTypeGetTripData, callback, 0);
    }

    /**
     * Service that returns a list of all stored trips by user.
     *
     * @param callback Method to receive the callback response.
     */
    public static WebServiceRequest getUserTrips(WebServicesCallback callback) {
        return startRequest(RequestTypeGetUserTrips, callback, 0);
    }

    /**
     * Calls the webservice to get the score texts updated after the given date.
     *
     * @param lastUpdate Last date of the scores updated.
     * @param callback   Method to receive the callback response.
     */
    public static WebServiceRequest getScoreTexts(Date lastUpdate, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lastupdated", UtilsDate.formatISO8601(lastUpdate));

        return startRequest(RequestTypeGetScoreTexts, callback, params, 0, null);
    }

    /**
     * Calls the server to get the newsfeed. It has the possibility to receive paged results by sending an offset parameter
     * indicating the initial number, and the quantity of elements the application needs.
     *
     * @param page     The number at which the first entry will be taken (i.e. message 2).
     * @param callback Method to receive the callback response.
     * @return
     */
    public static WebServiceRequest getNewsFeed(int idView, int page, WebServicesCallback callback) {
        // Delegates with an empty friend id, which is only used when idView is 3.
        return getNewsFeed(idView, page, "", callback);
    }

    public static WebServiceRequest getNewsFeed(int idView, int page, String idFriend, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The page size is fixed at 5. The offset is sent exactly as passed, not multiplied by the
        // page size.
        params.put("limit", "5");
        params.put("offset", "" + page);
        params.put("idView", "" + idView);
        // friendId is sent only for view 3. The shorter overload passes "", so view 3 through it
        // sends an empty friendId.
        if(idView == 3)
            params.put("friendId", idFriend);
        return startRequest(RequestTypeGetNewsFeed, callback, params, 0, null);
    }


    /**
     * Returns the friends list.
     *
     * @param callback
     * @return
     */
    public static WebServiceRequest getFriendsList(WebServicesCallback callback) {
        return startRequest(RequestTypeGetFriendsList, callback, 0);
    }

    /**
     * Get a list of friend requests waiting for the user to accept/decline.
     *
     * @param callback
     * @return
     */
    public static WebServiceRequest getNewFriendRequests(WebServicesCallback callback) {
        return startRequest(RequestTypeGetNewFriendRequests, callback, 0);
    }

    /**
     * Send a request to the webservice to get a list of found users. It uses the user data and pass
     * as search parameter.
     */
    public static WebServiceRequest getFindFriendsList(String mail, String pass, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", getBase64Encoded(mail, pass));

        return startRequest(RequestTypeGetFindFriendsList, callback, params, 0, null);
    }

    public static WebServiceRequest sendFriendRequest(Person friend, WebServicesCallback callback) {
        // Make a normal friends request as default.
        return sendFriendRequest(friend, callback, FriendRequestType.friendRequesttypeInternal);
    }

    public static WebServiceRequest sendFriendRequest(Person friend, WebServicesCallback callback, FriendRequestType type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", friend.getUserId());
        Debugger.debug("friends", "userId --> " + friend.getUserId());
        // The origin is the numeric value of the FriendRequestType: 0 for
        // friendRequesttypeInternal and 1 for getFriendRequesttypeFacebook.
        params.put("origin", "" + type.type);
        Debugger.debug("friends", "origin --> " + type.type);

        // appId is attached only when an application context exists and APP_ID is not empty.
        // Otherwise the request goes without it.
        if(Application.getContext() != null){
            String app_id = Config.APP_ID;
            if(!app_id.isEmpty()) {
                Debugger.debug("gcm", "appid --> " + app_id);
                params.put("appId", app_id);
            }else{
                Debugger.debug("gcm", "appid IS NULL");
            }
        }

        return startRequest(RequestTypeSendFriendRequest, callback, params, 0, null);
    }

    public static WebServiceRequest searchFriendsRequest(String text, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("search", text);

        return startRequest(RequestTypeSearchFriendsByText, callback, params, 0, null);
    }

    public static WebServiceRequest acceptFriendRequest(Person friend, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", friend.getUserId());

        return startRequest(RequestTypeAcceptFriendRequest, callback, params, 0, null);
    }

    /**
     * Sends the score data of a trip to this webservice to obtain the trip points.
     *
     * @param trip
     * @param callback
     * @return
     */
    public static WebServiceRequest getTripPoints(Trip trip, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("globalscore", String.valueOf(trip.getScoreGlobal()));
        params.put("scorecornering", String.valueOf(trip.getScoreTurns()));
        params.put("scoreacceleration", String.valueOf(trip.getScoreAcceleration()));
        params.put("scorebreaking", String.valueOf(trip.getScoreBraking()));
        params.put("distance", String.valueOf(trip.getTotalDistance()));
        // Carries the same score and distance fields as newTrip, without dates or the insurance
        // score.
        params.put("tripid", "" + trip.getId());

        return startRequest(RequestTypeGetTripPoints, callback, params, 0, null);
    }

    /**
     * Sends a list of tripIDs of trips already stored, and the server gives us the corresponding
     * trip points for each one.
     *
     * @param tripIds
     * @param callback
     * @return
     */
    public static WebServiceRequest getStoredTripsPoints(long[] tripIds, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Arrays.toString gives "[1, 2, 3]", and removing the spaces sends "[1,2,3]". An empty
        // array sends "[]" and a null array sends "null".
        String ids = Arrays.toString(tripIds).replaceAll(" ", "");
        params.put("ids", ids);

        return startRequest(RequestTypeGetStoredTripPoints, callback, params, 0, null);
    }

    public static WebServiceRequest getBadges(int[] badgesIds, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Same list form as the trip ids, e.g. {4, 7} is sent as "[4,7]".
        String ids = Arrays.toString(badgesIds).replaceAll(" ", "");
        params.put("ids", ids);
        params.put("density", Application.getDensityName());

        return startRequest(RequestTypeGetBadges, callback, params, 0, null);
    }

    public static WebServiceRequest getAllBadgesIds(WebServicesCallback callback) {
        return startRequest(RequestTypeGetAllBadgesIds, callback, 0);
    }

    public static WebServiceRequest getNotifications(WebServicesCallback callback) {
        return startRequest(RequestTypeGetNotifications, callback, 0);
    }

    public static WebServiceRequest getStartupData(WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceType", "Android");
        Debugger.debug(TAG, "Android");

        return startRequest(RequestTypeGetStartupData, callback, params, 0, null);
    }

    public static WebServiceRequest getPopupVersion(WebServicesCallback callback){
        HashMap<String, String> params = new HashMap<String, String>();
        // APP_ID is sent as-is here, with no empty check as in sendFriendRequest.
        params.put("appId", Config.APP_ID);

        return startRequest(RequestTypeGetPopupVersion, callback, params, 0, null);
    }

    public static WebServiceRequest startUserSecondChance(WebServicesCallback callback){
        return startRequest(RequestTypeStartUserSecondChance, callback, 0);
    }

    public static WebServiceRequest getFriendProfile(String friendId, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("friendId", friendId);

        return startRequest(RequestTypeGetFriendProfile, callback, params, 0, null);
    }

    public static WebServiceRequest updateDeviceData(String deviceToken, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceType", "Android");
        Debugger.debug(TAG, "Android");
        params.put("deviceToken", deviceToken);
        Debugger.debug(TAG, "deviceToken --> " + deviceToken);

        return startRequest(RequestTypeUpdateDeviceData, callback, params, 0, null);
    }

    public static WebServiceRequest unfriend(Person friend, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("friendId", friend.getUserId());
        Debugger.debug("unfriend", "friend.getUserId() --> " + friend.getUserId());
        return startRequest(RequestTypeUnfriend, callback, params, 0, null);
    }

    public static WebServiceRequest contentShared(ShareType shareType, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The sent type is the constant's name, e.g. "score", so renaming a ShareType constant
        // changes what the server receives.
        params.put("type", shareType.toString());

        return startRequest(RequestTypeContentShared, callback, params, 0, null);
    }

    /**
     * Sends a feddback to the server.
     * @param context
     * @param feedback
     * @param email
     * @param callback
     * @return
     */
    public static WebServiceRequest sendFeedback(Context context, String feedback, String email, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        Debugger.debug("sendFeedback", "************************");
        params.put("appId", Config.APP_ID);
        Debugger.debug("sendFeedback", Config.APP_ID);
        params.put("version", UtilsApplication.getAppVersionOnly(context));
        Debugger.debug("sendFeedback", "version --> " + UtilsApplication.getAppVersionOnly(context));
        params.put("device", "Android");
        Debugger.debug("sendFeedback", "device --> Android");
        params.put("text", feedback);
        Debugger.debug("sendFeedback", "text --> " + feedback);

        // email is sent base64 encoded, and only when it is non-empty. The feedback text itself
        // goes unencoded.
        if(email!=null && !email.isEmpty()){
            params.put("email", getBase64Encoded(email));
            Debugger.debug("sendFeedback", "email --> " + getBase64Encoded(email));
        }


        Debugger.debug("sendFeedback", "************************");
        return startRequest(RequestTypeSendFeedback, callback, params, 0, null);
    }

    public static WebServiceRequest getAxaApps(WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", Config.APP_ID);
        Debugger.debug("getAxaApps", "appId --> " + Config.APP_ID);
        String language = getLanguage(UtilsLanguage.getCurrentLanguageCode());
        params.put("language", language);
        Debugger.debug("getAxaApps", "language --> " + language);
        Debugger.debug("getAxaApps", "country --> " + UtilsLanguage.getCurrentCountryCode());

        return startRequest(RequestTypeGetAxaApps, callback, params, 0, null);
    }

    public static WebServiceRequest getTermsAndConditions(WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", Config.APP_ID);
        Debugger.debug("termsConditions", "appId --> " + Config.APP_ID);
        String language = getLanguage(UtilsLanguage.getCurrentLanguageCode());
        params.put("language", language);
        Debugger.debug("termsConditions", "language --> " + language);
        String fileName = UtilsHtml.getFileNameByCountry("TermsAndConditions");

        // Only terms and privacy pass a file name as eTagFilename; every other request passes
        // null.
        return startRequest(RequestTypeGetTermsAndConditions, callback, params, 0, fileName);
    }

    public static WebServiceRequest hasUserAcceptedLastTerms(WebServicesCallback callback) {
        return startRequest(RequestTypeHasUserAcceptedTerms, callback, 0);
    }

    public static WebServiceRequest hasUserAcceptedLastPrivacy(WebServicesCallback callback) {
        return startRequest(RequestTypeHasUserAcceptedPrivacy, callback, 0);
    }

    public static WebServiceRequest acceptLastTerms(WebServicesCallback callback) {
        return startRequest(RequestTypeAcceptTermsAndConditions, callback, 0);
    }

    public static WebServiceRequest acceptLastPrivacy(WebServicesCallback callback) {
        return startRequest(RequestTypeAcceptPrivacy, callback, 0);
    }

    public static WebServiceRequest getPrivacy(WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", Config.APP_ID);
        Debugger.debug("termsConditions", "appId --> " + Config.APP_ID);
        String language = getLanguage(UtilsLanguage.getCurrentLanguageCode());
        params.put("language", language);
        Debugger.debug("termsConditions", "language --> " + language);
        String fileName = UtilsHtml.getFileNameByCountry("DataPrivacy");

        return startRequest(RequestTypeGetPrivacy, callback, params, 0, fileName);
    }

    /**
     * The constant names are the values sent by contentShared and must keep their spelling and
     * case.
     */
    public enum ShareType {
        app, score, badge;
    }

    public static WebServiceRequest getCommunitySettings(int settingsType, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("settingType", "" + settingsType);
        return startRequest(RequestTypeGetCommunitySettings, callback, params, 0, null);
    }

    public static WebServiceRequest setCommunitySettings(int type, int category, int settingsValue, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "" + type);
        params.put("id", "" + category);
        params.put("value", "" + settingsValue);
        return startRequest(RequestTypeSetCommunitySettings, callback, params, 0, null);
    }

    public static WebServiceRequest newSocialEventRequest(int idEvent, int action, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idAction", "" + action);
        params.put("idEvent", "" + idEvent);
        return startRequest(RequestTypenewSocialEventRequest, callback, params, 0, null);
    }

    public static WebServiceRequest getSharesOrLikesPeople(int idEvent, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idEvent", "" + idEvent);
        return startRequest(RequestTypeGetPeopleLikes, callback, params, 0, null);
    }

    public static WebServiceRequest getServerAppVersion(Context context, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", Config.APP_ID);
        params.put("appVersion", UtilsApplication.getAppVersionOnly(context));
        return startRequest(RequestTypeGetAppVersion, callback, params, 0, null);
    }

    public static WebServiceRequest deleteUserAccount(String userId, WebServicesCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        return startRequest(RequestTypeDeleteUserAccount, callback, params, 0, null);
    }

    /**
     * Start de request setting the given parameters to it.
     * It eliminates much code duplication, and improves method readability.
     *
     * @param type     Type of webservice request to call.
     * @param callback interface to listen the response of the service.
     */
    private static WebServiceRequest startRequest(RequestType type, final WebServicesCallback callback, int retries) {
        // Used by calls that send no parameters and no body.
        return startRequest(type, callback, null, null, retries, null);
    }

    /**
     * Start de request setting the given parameters to it.
     * It eliminates much code duplication, and improves method readability.
     *
     * @param type     Type of webservice request to call.
     * @param callback interface to listen the response of the service.
     * @param params   hash map with keys = webservice parameter names, and values = parameter values.
     */
    private static WebServiceRequest startRequest(RequestType type, final WebServicesCallback callback,
            HashMap<String, String> params, int retries, String eTagFilename) {
        return startRequest(type, callback, params, null, retries, eTagFilename);
    }

    /**
     * Start de request setting the given parameters to it.
     * It eliminates much code duplication, and improves method readability.
     *
     * @param type     Type of webservice request to call.
     * @param callback interface to listen the response of the service.
     * @param data     request data when it has no keys but just the bytes.
     */
    private static WebServiceRequest startRequest(RequestType type, final WebServicesCallback callback,
            byte[] data, int retries) {
        // Used only by uploadImage, which sends raw bytes instead of named parameters.
        return startRequest(type, callback, null, data, retries, null);
    }

    /**
     * Start de request setting the given parameters to it.
     * It eliminates much code duplication, and improves method readability.
     *
     * @param type     Type of webservice request to call.
     * @param callback interface to listen the response of the service.
     * @param params   hash map with keys = webservice parameter names, and values = parameter values.
     * @param data     request data when it has no keys but just the bytes.
     */
    private static WebServiceRequest startRequest(RequestType type, final WebServicesCallback callback,
            HashMap<String, String> params, byte[] data, int retries, String eTagFilename) {
        // Every public method ends here. The other overloads pass null for params, data or
        // eTagFilename when they do not use them, so a request may carry neither params nor data.
        // The request is started before the object is returned.
        ServiceRequest request = new ServiceRequest();
        request.type = type;
        request.callback = callback;
        request.params = params;
        request.data = data;
        request.retries = retries;
        request.eTagFilename = eTagFilename;

        WebServiceRequest wsRequest = new WebServiceRequest();
        wsRequest.startRequest(request);

        return wsRequest;
    }

    /**
     * Encode the given parameter data to base64 string.
     *
     * @return Base64 string with the data.
     */
    private static String getBase64Encoded(String... values) {
        // Values are joined in argument order with "|". A null value becomes an empty slot, so
        // each field keeps its position inside the joined string. A "|" inside a value is not
        // escaped and reads the same as a separator.
        StringBuilder wholeValues = new StringBuilder();
        for (String someValue : values) {
            if (someValue == null) {
                someValue = "";
            }
            wholeValues.append(someValue).append("|");
        }
        String plainValue = wholeValues.toString();
        // Drops the one trailing "|", so n values give n-1 separators, e.g. ("a", null, "b")
        // becomes "a||b". With no values at all the builder is empty and substring(0, -1) throws
        // StringIndexOutOfBoundsException, so every caller must pass at least one value.
        // Base64.DEFAULT wraps its output every 76 characters and adds a final newline, which is
        // why the newlines are removed below to keep the value on one line.
        plainValue = plainValue.substring(0, plainValue.length() - 1);

        // Convert into base64 and remove the linebreaks.
        return Base64.encodeToString(plainValue.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
    }

    /**
     * Decode a base64 string back to the value.
     *
     * @param stringValue Base64 string to decode
     * @return String with the value without encoding.
     */
    public static String decodeBase64(String stringValue) {
        // Base64.decode throws IllegalArgumentException on malformed input. The bytes become a
        // string in the platform charset, as getBase64Encoded used when encoding them.
        byte[] decodedBytes = Base64.decode(stringValue, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    /**
     * Get the language code sent to the server. French and German get the current country code
     * appended when the app is configured to have the same languages in several countries.
     *
     * @param language Language code; only its first two characters are used.
     * @return The language code for the server.
     */
    public static String getLanguage(String language) {
        try {
            // Only the first two characters are kept, e.g. "fr_CH" becomes "fr". A null or shorter
            // string throws here and is caught, so the argument comes back unchanged. An exception
            // from the resource lookup below instead returns the already shortened two-letter
            // code.
            language = language.substring(0, 2);
            // With have_same_languages set, "fr" or "de" becomes the code plus "_" plus the
            // current country code. The match ignores case but the result keeps the input's case,
            // so "DE" gives "DE_" followed by the country code.
            if (Application.getContext().getResources().getBoolean(R.bool.have_same_languages)
                    && (language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("de"))) {
                language = language + "_" + UtilsLanguage.getCurrentCountryCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }


    /**
     * This enum contains all the possible errors returned by the Webservices server.
     */
    public enum ServiceError {
        // Custom errors.
        ServiceErrorNone(0), ServiceErrorConnection(1), ServiceErrorInvalidResponse(2), ServiceErrorRequestRunning(3),

        // Server errors.
        ServiceErrorServerError(HttpURLConnection.HTTP_INTERNAL_ERROR), ServiceErrorMissingParameter(4010), ServiceErrorAuthentication(4011),
        /**
         * Each number here is compared with the server's code by getByCode, so changing one breaks
         * the mapping for that error. Codes 0 to 3 are the app's own, and ServiceErrorServerError
         * uses HTTP 500.
         */
        ServiceErrorAuthorization(4012), ServiceErrorTokenKO(4013), ServiceErrorTokenExpired(4014),
        ServiceErrorTokenNotProvided(4016), ServiceErrorTokenDoesntExist(4017), ServiceErrorAccessDenied(4018),
        ServiceErrorNoEntities(4019), ServiceErrorNoPeriod(4020), ServiceErrorExistingMail(4021),
        ServiceErrorExistingNick(4022), ServiceErrorInvalidLanguage(4023), ServiceErrorInvalidVehicleType(4024),
        ServiceErrorInvalidNewsletter(4025), ServiceErrorNoImageToDownload(4026), ServiceErrorInvalidStartDate(4027),
        ServiceErrorInvalidEndDate(4028), ServiceErrorInvalidGlobalScore(4029), ServiceErrorInvalidCornering(4030),
        ServiceErrorInvalidBraking(4031), ServiceErrorInvalidAccelerat(4032), ServiceErrorInvalidTagID(4033),
        ServiceErrorNoTripForUser(4034), ServiceErrorInvalidTripID(4035), ServiceErrorTripAlreadyExists(4036),
        ServiceErrorEmailDoesNotExist(4037), ServiceErrorInvalidTripData(4038), ServiceErrorMissingColor(4039),
        ServiceErrorGenericError(4040), ServiceErrorInvalidPassword(4041), ServiceErrorSavingDataError(4042),
        ServiceErrorUserNotFound(4043), ServiceErrorInvalidDistance(4044), ServiceErrorInvalidDate(4045),
        ServiceErrorInvalidEmail(4046), ServiceErrorInvalidParameter(4047), ServiceErrorInvalidSocialUser(4048),
        ServiceErrorMissingUserId(4057), ServiceErrorMissingAppId(4058), ServiceErrorIncorrectAppId(4059),
        ServiceErrorSocialNetworkError(4068), ServiceErrorInvalidParameters(4069), ServiceErrorAccountNoActivated(4081), ServiceErrorMissingDevice(4085),
        ServiceErrorMissingFeedbackText(4089), ServiceErrorAccountAlreadyActivate(4093), ServiceErrorAppVersionNotFound(4094),
        ServiceErrorDilIdNotCorrect(4095), ServiceErrorTripStatusPending(4097), ServiceErrorFreemiumUserExist(4098),
        ServiceErrorFreemiumInvalidParams(4099), ServiceErrorInvalidFreemiumUser(4100), ServiceErrorFreemiumDataBaseError(4101),
        ServiceErrorInvalidInsuranceScore(4105), ServiceErrorInvalidPolicyNumber(5000), ServiceErrorDuplicatedPolicyNumber(5001),
        ServiceErrorFreemiumNoCriteriaDefined(5006);

        /** Internal value representing the error code. */
        private int value;

        ServiceError(int number) {
            value = number;
        }

        /**
         * Get the code value in int format.
         *
         * @return Error code in integer format.
         */
        public int getCode() {
            return value;
        }

        /**
         * Get the corresponding ServiceError by the server code.
         *
         * @param value Numeric error code.
         * @return The corresponding ServiceError enumeration value, or ServiceErrorInvalidResponse if not found.
         */
        public static ServiceError getByCode(int value) {
            // Codes not in the list fall back to ServiceErrorInvalidResponse rather than null. The
            // first constant with a matching code wins, so codes must stay unique.
            ServiceError result = ServiceError.ServiceErrorInvalidResponse;
            for (ServiceError e : EnumSet.allOf(ServiceError.class)) {
                if (e.value == value) {
                    result = e;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Each of the different webservice calls that can be done.
     * It also know by default if the method to be used must be POST or GET.
     */
    public enum RequestType {
        /**
         * The string is the service name on the server, and the boolean picks POST when true and
         * GET when false. Renaming a constant leaves calls unchanged, but changing either value
         * changes the call.
         */
        RequestTypeLogin(true, "login"), RequestTypeChangePassword(true, "changepassword"), RequestTypeForgotPassword(false, "forgottenpassword"),
        RequestTypeNewAccount(true, "newaccount"), RequestTypeUpdateAccount(true, "updateaccount"), RequestTypeUploadImage(true, "uploadimage"),
        RequestTypeDownloadImage(false, "downloadimage"), RequestTypeGetUserAccount(false, "getuseraccount"), RequestTypeGetUserExperience(false, "getUserExperience"),
        RequestTypeNewTrip(true, "newtrip"), RequestTypeDeleteTrip(true, "deletetrip"), RequestTypeSetTripData(true, "-updatetripdata"),
        RequestTypeGetTripData(false, "-getusertripsdata"), RequestTypeGetUserTrips(false, "getusertrips"),
        RequestTypeGetScoreTexts(false, "getRecommendationTexts"), RequestTypeGetFriendsList(false, "getFriendsList"),
        RequestTypeGetNewFriendRequests(false, "getNewFriendRequests"), RequestTypeGetFindFriendsList(false, "getFindFriendsList"),
        RequestTypeSendFriendRequest(true, "sendFriendRequest"), RequestTypeAcceptFriendRequest(true, "acceptFriendRequest"),
        RequestTypeGetTripPoints(true, "getTripExperiencePoints"), RequestTypeGetStoredTripPoints(true, "getStoredTripsExperiencePoints"),
        RequestTypeGetBadges(false, "getBadges2"), RequestTypeGetAllBadgesIds(false, "getAllBadgesIds"),
        RequestTypeGetNotifications(false, "getNotifications"), RequestTypeGetFriendProfile(false, "getCommunityUserProfile"),
        RequestTypeUnfriend(true, "unfriendRequest"), RequestTypeUpdateDeviceData(true, "updateDeviceData"),
        RequestTypeContentShared(true, "share"), RequestTypeSearchFriendsByText(false, "searchuseraccount"),
        RequestTypeSendFeedback(true, "qualityfeedback/create"), RequestTypeGetAxaApps(true, "GetApplicationsList"),
        RequestTypeGetTermsAndConditions(true, "getTermsAndConditions"), RequestTypeGetPrivacy(true, "getPrivacy"), RequestTypeGetNewsFeed(false, "getTimeLineEvents"), RequestTypeGetCommunitySettings(false, "getTimeLineUserSettings"),
        RequestTypeSetCommunitySettings(true, "setTimeLineUserSettings"), RequestTypenewSocialEventRequest(true, "newTimeLineInteractedSocialEvent"),
        RequestTypeGetPeopleLikes(false, "getTimeLineInteractedSocialEvent"), RequestTypeDeleteUserAccount(true, "deleteAccount"),
        RequestTypeResendActivationEmail(true, "ResendActivationEmail"), RequestTypeGetAppVersion(false, "GetAppVersion"),
        RequestTypeNewUserTestPeriod(true, "FreemiumUserTest/NewUserTestPeriod"), RequestTypeGetEvaluationTest(true, "FreemiumUserTest/GetEvaluationTest"),
        RequestTypeSendSummary(true, "FreemiumUserTest/sendsummary"), RequestTypeGetStartupData(false, "GetStartupData"),
        RequestTypeGetPopupVersion(false, "GetPopupVersion"), RequestTypeStartUserSecondChance(true, "FreemiumUserTest/StartUserSecondChance"),
        RequestTypeHasUserAcceptedTerms(false, "HasUserAcceptedLastTermsAndConditions"), RequestTypeHasUserAcceptedPrivacy(false, "HasUserAcceptedLastPrivacy"),
        RequestTypeAcceptTermsAndConditions(true, "userAcceptance/TermsAndConditions"), RequestTypeAcceptPrivacy(true, "userAcceptance/Privacy");

        /** Determines if it should be a POST or GET request to invoke the webservice. */
        private boolean usePost;

        /** The name of the service as it is called from the server side. */
        private String serviceName;

        /**
         * Constructor for this enumeration.
         *
         * @param usePost     Determines if the type of request that must be used when making the call is a POST (or a GET).
         * @param serviceName The name of the service as it is called from the server side.
         */
        RequestType(boolean usePost, String serviceName) {
            this.usePost = usePost;
            this.serviceName = serviceName;
        }

        /**
         * Get the name of the service as it is called from the server side.
         *
         * @return
         */
        public String serviceName() {
            return serviceName;
        }

        /**
         * Determine if it should be a POST or GET call for the web service plugin.
         *
         * @return True is it should be POST, false if GET.
         */
        public boolean usePost() {
            return usePost;
        }
    }
    public enum FriendRequestType {
        /**
         * The int is the origin value sendFriendRequest sends to the server.
         */
        friendRequesttypeInternal(0), getFriendRequesttypeFacebook(1);
        FriendRequestType(int value) {
            type = value;
        }
        private int type;
    }
}
