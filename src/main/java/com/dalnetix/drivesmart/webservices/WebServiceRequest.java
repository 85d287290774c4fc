/*
 * Builds HTTP calls to a configured server, runs them on a background AsyncTask and routes each
 * outcome back to the caller's callback. startRequest sends service names starting with "-" to
 * MockResponses and runs everything else through ServiceRequestAsyncTask. Its getServiceResult
 * builds a GET or a POST (form or multipart), adds the stored token and apikey headers, executes
 * the call and turns the reply into a ServiceResult. onPostExecute hands that result to
 * serviceUpdated, which on token errors clears the token, asks the WebServicesInterface for a new
 * one and re-runs the same ServiceRequest. The server URL and interface set by initialize, and the
 * token kept in "UserLogin" shared preferences, are static and shared by every instance; terms and
 * privacy requests use stored ETags to download their files only when they change.
 */
package com.dalnetix.drivesmart.webservices;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.security.SSLSocketHelper;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceRequest {

    private final static String TAG = "WebServiceRequest";

    /**
     * Receives the outcome of one call. At most one of response (image replies) or json (JSON
     * replies) is non-null; an empty reply with status 200 carries neither.
     */
    public interface WebServicesCallback {
        public void onWebServiceResponse(WebServices.RequestType request, WebServices.ServiceError error, byte[] response, JSONObject json);
    }

    /**
     * Implemented by the app to fetch a fresh token. serviceUpdated passes a callback that gives
     * up on ServiceErrorAuthentication and otherwise re-runs the original request, plus the
     * running retry count.
     */
    public interface WebServicesInterface {
        public void onNeedNewToken(WebServicesCallback callback, int retries);
    }

    private static String _serverUrl;
    private static WebServicesInterface _interface;
    /**
     * Only the most recently started task is kept, so cancelRequest affects only the latest
     * startRequest call on this instance.
     */
    private ServiceRequestAsyncTask task;

    /**
     * Describes one call. The same object is reused when a token error triggers a retry, so params
     * keep any appId/languageId added on an earlier attempt and retries keeps growing.
     */
    public static class ServiceRequest {
        WebServices.RequestType type;
        HashMap<String, String> params;
        WebServicesCallback callback;
        byte[] data;
        int retries;
        /**
         * Also the suffix of the stored ETag preference key (for example "en" gives termsEtag_en)
         * and the file name written under the download directory.
         */
        String eTagFilename;	// For requests that have eTag
    }

    public static void initialize(String serverUrl, WebServicesInterface _interface) {
        WebServiceRequest._serverUrl = serverUrl;
        WebServiceRequest._interface = _interface;
    }

    /**
     * Clearing the token both removes it from preferences and passes null to DilManager, so the
     * next request is sent with appId/languageId and no token header.
     */
    public static void userLoggedOut() {

        // Borramos token
        setToken(null);
    }

    /**
     * Starts a web service request
     *
     * @param request
     */
    public void startRequest(ServiceRequest request) {
        // Names starting with "-" never reach the network: MockResponses answers them and no new
        // task is stored, so cancelRequest cannot stop them.
        if (request.type.serviceName().startsWith("-")) {
            // Simulation response
            MockResponses.simulateService(request);
        } else {
            // execute runs doInBackground on a worker thread and onPostExecute back on the UI
            // thread; the cast keeps the handle that cancelRequest uses.
            task = (ServiceRequestAsyncTask) new ServiceRequestAsyncTask().execute(request);
        }
    }

    /**
     * Cancels a current web service request
     */
    public void cancelRequest() {
        // cancel(true) interrupts the worker and leads to onCancelled instead of onPostExecute, so
        // the request's callback is not invoked for a cancelled call.
        if (task != null)
            task.cancel(true);
    }

    /**
     * error stays null unless a branch sets it, for example an empty-bodied reply whose status is
     * neither 200 nor 500.
     */
    public static class ServiceResult {
        WebServices.ServiceError error;
        String errorMessage;
        JSONObject json;
        byte[] response;
    }

    /**
     * Keeps the request and the built HTTP request in fields so that onPostExecute can route the
     * result and onCancelled can abort the connection.
     */
    public class ServiceRequestAsyncTask extends AsyncTask<ServiceRequest, Void, ServiceResult> {

        private ServiceRequest request;
        private HttpUriRequest httpRequest;

        @Override
        protected ServiceResult doInBackground(ServiceRequest... arg0) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            request = arg0[0];
            ServiceResult result = getServiceResult(request);
            return result;

        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            // A token-doesn't-exist error bypasses serviceUpdated entirely: the dialog is hidden,
            // the user is logged out and the request's callback is not called.
            if (result.error == WebServices.ServiceError.ServiceErrorTokenDoesntExist ) {

                // Error del token --> Borrado de usuario
                Debugger.debug(TAG, "-- USER DELETED -- ==> Cerramos sesión");
                WebServicesUtil.hideConnectingDialog();
                LoginManager.logOut();

            } else {
                WebServiceRequest.this.serviceUpdated(request, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (httpRequest != null) {
                httpRequest.abort();
            }

        }

        /**
         * Exceptions do not escape: JSON parse failures become ServiceErrorInvalidResponse, and
         * any other exception (timeouts, I/O, an unexpected status on ETag calls) becomes
         * ServiceErrorConnection. The connection manager is shut down on every path.
         */
        private ServiceResult getServiceResult(ServiceRequest request) {
            ServiceResult serviceresult = new ServiceResult();
            ClientConnectionManager mgr = null;
            try {
                HttpResponse httpResponse;


                // A null map is replaced by an empty one because the GET, POST and logging code
                // below all iterate over params.
                if (request.params == null) {
                    request.params = new HashMap<>();
                }


                // Preparamos la request
                String token = getToken();
                // With no token, or only whitespace, appId and languageId are added as parameters
                // instead; with a token they are left out and the token header is sent below.
                if (token == null || "".equals(token.trim())) {


                    request.params.put("appId", Config.APP_ID);
                    request.params.put("languageId", UtilsLanguage.getCurrentLanguageCode());
                }
                // The base URL and service name are joined with no separator, so the base must
                // already end where the service path begins.
                String url = _serverUrl + request.type.serviceName();

                // Parameters are URL-encoded and appended. For example, {a=1} becomes "?a=1", and
                // an empty map still adds "?".
                if (!request.type.usePost()) {
                    // GET
                    url += paramsToUrl(request.params);
                    httpRequest = new HttpGet(url);
                } else {

                    // POST
                    HttpPost httpPost = new HttpPost(url);
                    // Non-null data switches the body to multipart: the bytes go in part "image"
                    // with file name "userimage", and each parameter becomes a UTF-8 text part.
                    if (request.data != null) {


                        ByteArrayBody bab = new ByteArrayBody(request.data, "userimage");
                        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        reqEntity.addPart("image", bab);

                        // Add parameters

                        for (Map.Entry<String, String> entry : request.params.entrySet()) {
                            reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                        }

                        httpPost.setEntity(reqEntity);


                    } else {
                        // Without data, the parameters go in a UTF-8
                        // application/x-www-form-urlencoded body.
                        List<NameValuePair> list = new ArrayList<>();


                        for (Map.Entry<String, String> entry : request.params.entrySet()) {
                            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        }

                        httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                    }
                    httpRequest = httpPost;
                }

                // Uses the same blank check as above, so a request carries either the token header
                // or the appId/languageId parameters, never both.
                if (token != null && !"".equals(token.trim())) {
                    httpRequest.addHeader("token", token);
                }
                // The apikey header is added only when Config.ANDROID_TOKEN is non-empty.
                String apikey = Config.ANDROID_TOKEN;
                if (apikey != null && !apikey.isEmpty())
                    httpRequest.addHeader("apikey", apikey);

                // The connect and read timeouts are both set: 75000 ms for the friends list and
                // 50000 ms otherwise.
                HttpParams httpParameters = new BasicHttpParams();

                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                if (request.type == WebServices.RequestType.RequestTypeGetFindFriendsList) {
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 75000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 75000);
                } else {
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 50000);
                }

                SchemeRegistry schemeRegistry = new SchemeRegistry();

                // https on port 443, with SSLSocketHelper's factory, is registered only when
                // ENVIRONMENT is "prod" or "pre" (case-insensitive); other environments get only
                // plain http on port 80.
                if (Config.ENVIRONMENT.equalsIgnoreCase("prod") ||
                    Config.ENVIRONMENT.equalsIgnoreCase("pre")) {
                    SSLSocketFactory sslConnectionFactory = SSLSocketHelper.newSslSocketFactory();
                    schemeRegistry.register(new Scheme("https", sslConnectionFactory, 443));
                }

                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                // Each call gets its own connection manager and client, built with the timeouts
                // above; the finally block shuts the manager down.
                mgr = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
                HttpClient httpclient = new DefaultHttpClient(mgr, httpParameters);

                // Add ETag header
                String eTag = null;
                // For terms and privacy requests, the ETag stored under eTagFilename is sent as
                // If-None-Match so that the server can answer 304 when the file is unchanged.
                if (request.eTagFilename != null) {
                    if (request.type == WebServices.RequestType.RequestTypeGetTermsAndConditions) {
                        eTag = getTermsETag(request.eTagFilename);
                    } else if (request.type == WebServices.RequestType.RequestTypeGetPrivacy) {
                        eTag = getPrivacyETag(request.eTagFilename);
                    }

                    httpRequest.addHeader("If-None-Match", eTag);
                }


                // Logs the request after all headers are set, so the log shows what is actually
                // sent (with credentials masked).
                printRequestInformation(httpRequest, request);

                // Executure request to server
                httpResponse = httpclient.execute(httpRequest);
                HttpEntity entity = httpResponse.getEntity();

                // Check response type ans process it
                if (request.type == WebServices.RequestType.RequestTypeGetTermsAndConditions ||
                        request.type == WebServices.RequestType.RequestTypeGetPrivacy) {

                    // eTag response

                    int responseCode = httpResponse.getStatusLine().getStatusCode();

                    // 404 and 304 both count as success and leave the local file untouched. Only
                    // 200 downloads the file and stores the new ETag; any other status throws and
                    // ends as ServiceErrorConnection.
                    if (responseCode == 404) {
                        // File not found on remote server
                        Debugger.warning(TAG, request.eTagFilename + ": Remote file not found");
                        serviceresult.error = WebServices.ServiceError.ServiceErrorNone;
                    } else if (responseCode == 304) {
                        // Data is already up to date
                        Debugger.debug(TAG, request.eTagFilename + ": Already up to date");
                        serviceresult.error = WebServices.ServiceError.ServiceErrorNone;
                    } else if (responseCode == 200){
                        Debugger.debug(TAG, request.eTagFilename + ": Updating...");

                        // Data needs to be updated
                        if (request.type == WebServices.RequestType.RequestTypeGetTermsAndConditions) {
                            // The file is written before the ETag is saved, so if download throws,
                            // the old ETag is kept and the next call fetches the file again.
                            download("termsandconditions", request.eTagFilename, entity.getContent());
                            eTag = getRemoteETag(httpResponse);
                            Debugger.debug(TAG, request.eTagFilename + ": New ETag=" + eTag);
                            updateTermsETag(request.eTagFilename, eTag);

                        } else if (request.type == WebServices.RequestType.RequestTypeGetPrivacy) {
                            download("dataprivacy", request.eTagFilename, entity.getContent());
                            eTag = getRemoteETag(httpResponse);
                            Debugger.debug(TAG, request.eTagFilename + ": New ETag=" + eTag);
                            updatePrivacyETag(request.eTagFilename, eTag);

                        }
                        Debugger.debug(TAG, request.eTagFilename + ": Updated");
                        serviceresult.error = WebServices.ServiceError.ServiceErrorNone;

                    } else {
                        throw new Exception(responseCode + " " + httpResponse.getStatusLine().getReasonPhrase());
                    }
                } else {

                    // Replies other than ETag replies are routed by Content-Type; a missing entity
                    // or header falls through to the status-code checks below.
                    if (entity != null && entity.getContentType() != null) {

                        String responseType = entity.getContentType().getValue();

                        // Image replies are returned as raw bytes in response; a read failure here
                        // gives ServiceErrorInvalidResponse instead of the outer Connection error.
                        if (responseType.contains("image/")) {

                            Debugger.debug(TAG, request.type + ": Response is an image");

                            byte[] myBytes;
                            try {
                                myBytes = EntityUtils.toByteArray(entity);
                                serviceresult.response = myBytes;
                                serviceresult.error = WebServices.ServiceError.ServiceErrorNone;
                            } catch (Exception e1) {
                            	Debugger.error(TAG, "WS error", e1);
                                serviceresult.error = WebServices.ServiceError.ServiceErrorInvalidResponse;
                            }
                        } else if (responseType.contains("application/json")) {
                            String result = EntityUtils.toString(entity, "UTF-8");
                            // The regex \n strips line-feed characters before parsing and logging;
                            // carriage returns are left in place.
                            result = result.replaceAll("\\n", "");

                            Debugger.debug(TAG, request.type + ": Response text: " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            // A top-level "error" object is mapped through ServiceError.getByCode;
                            // if "code" or "message" is missing, getInt or getString throws
                            // JSONException, which gives InvalidResponse.
                            if (jsonObject.has("error")) {
                                JSONObject errorObject = jsonObject.getJSONObject("error");
                                serviceresult.error = WebServices.ServiceError.getByCode(errorObject.getInt("code"));
                                serviceresult.errorMessage = errorObject.getString("message");
                            } else {
                                serviceresult.json = jsonObject;
                                serviceresult.error = WebServices.ServiceError.ServiceErrorNone;
                                // A "token" in a successful reply replaces the stored token,
                                // except in RequestTypeNewAccount replies.
                                if (jsonObject.has("token") && request.type != WebServices.RequestType.RequestTypeNewAccount) {
                                    WebServiceRequest.setToken(jsonObject.getString("token"));
                                }
                            }

                        } else {
                            // Any other content type is logged and reported as
                            // ServiceErrorInvalidResponse, even when the HTTP status is 200.
                            String result = EntityUtils.toString(entity, "UTF-8");
                            result = result.replaceAll("\\n", "");
                            Debugger.debug(TAG, request.type + ": Invalid response: " + result);
                            serviceresult.error = WebServices.ServiceError.ServiceErrorInvalidResponse;
                            Debugger.error(TAG, "WS error:" + serviceresult.error);
                        }


                    } else {

                        // With no entity or no content type, status 200 means success and 500 a
                        // generic error; any other status leaves error null.
                        if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                            serviceresult.error = WebServices.ServiceError.ServiceErrorNone;
                        } else if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == 500) {

                            serviceresult.error = WebServices.ServiceError.ServiceErrorGenericError;

                        }
                    }
                }

            } catch (JSONException e) {
                Debugger.error(TAG, "WS error", e);
                serviceresult.error = WebServices.ServiceError.ServiceErrorInvalidResponse;
            } catch (Exception e) {
                Debugger.error(TAG, "WS error", e);
                serviceresult.error = WebServices.ServiceError.ServiceErrorConnection;
            } finally {
                if (mgr != null) {
                    mgr.shutdown();
                }
            }

            return serviceresult;
        }


    }

    /**
     * Handles the result of a web service request
     *
     * @param request
     * @param result
     */
    public void serviceUpdated(ServiceRequest request, ServiceResult result) {

        // Outcomes are checked in priority order: TokenKO logs the user out, Authorization prompts
        // an app update, an expired, missing or not-provided token starts a refresh and retry, and
        // everything else goes to the caller's callback.
        try {

            if (result != null) {


                if (result.error != WebServices.ServiceError.ServiceErrorNone) {
                    Debugger.warning(TAG, "WS error: " + result.error);
                }

                boolean tokenError = (result.error == WebServices.ServiceError.ServiceErrorTokenExpired || result.error == WebServices.ServiceError.ServiceErrorTokenDoesntExist || result.error == WebServices.ServiceError.ServiceErrorTokenNotProvided);
                // On TokenKO the request's callback is not called; the session ends and the
                // connecting dialog is hidden.
                if (result.error == WebServices.ServiceError.ServiceErrorTokenKO) {
                    // Token KO ==> Logout y volver a la pantalla inicial


                    LoginManager.logOut();
                    WebServicesUtil.hideConnectingDialog();

                } else if (result.error == WebServices.ServiceError.ServiceErrorAuthorization) {

                    // La versión de la app no está autorizada
                    try {

                        // Only new-trip requests get their callback on an authorization error; for
                        // other requests the update alert is the only reaction.
                        if (request.type == WebServices.RequestType.RequestTypeNewTrip) {
                            request.callback.onWebServiceResponse(request.type, result.error, result.response, result.json);
                        }

                        ((MainActivity) Application.getMainActivity()).alertUpdateApplication();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    WebServicesUtil.hideConnectingDialog();

                } else if (tokenError) {
                    // Actualizamos token

                    // Aumentamos contador de errores
                    request.retries++;

                    // Borramos token para obtener uno nuevo
                    setToken(null);
                    // retries was incremented before the token was cleared, and the count is
                    // passed to onNeedNewToken; this class sets no upper limit of its own.
                    Debugger.debug(TAG, "Token error. Requesting new token...");

                    // Preguntamos a la interfaz para obtener uno nuevo
                    _interface.onNeedNewToken(new WebServicesCallback() {
                        @Override
                        public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error, byte[] response, JSONObject json) {
                            // Only ServiceErrorAuthentication ends the cycle and reaches the
                            // original callback; any other result re-runs the request, which can
                            // start another refresh if the token is still rejected.
                            if (error == WebServices.ServiceError.ServiceErrorAuthentication) {
                                // No se ha podido obtener nuevo token. Informamos a la llamada original
                                Debugger.warning(TAG, "New token request failed!");
                                if (request.callback != null) {
                                    request.callback.onWebServiceResponse(request.type, error, response, json);
                                }
                            } else {
                                // Se ha obtenido un token nuevo. Volvemos a intentar la llamada original
                                Debugger.debug(TAG, "New token obtained. Retrying original request...");
                                // Re-running through startRequest replaces the task field, so
                                // cancelRequest then targets the retry.
                                WebServiceRequest.this.startRequest(request);
                            }
                        }
                    }, request.retries);
                } else {
                    // Notificamos al llamador del resultado de la petición
                    if (request.callback != null) {
                        // Failures are also sent to AdTracker with the server message and a URL
                        // rebuilt GET-style from params, even for POST requests.
                        if (result.error != WebServices.ServiceError.ServiceErrorNone) {
                            String requestString = _serverUrl + request.type.serviceName() + paramsToUrl(request.params);
                            AdTracker.logError(result.error.toString(), result.errorMessage + ":" + requestString);
                        }
                        request.callback.onWebServiceResponse(request.type, result.error, result.response, result.json);
                    }
                }
            } else {
                // Sin resultado: se notifica un error genérico
                result = new ServiceResult();
                // A null result is turned into ServiceErrorGenericError so that the callback still
                // fires.
                result.error = WebServices.ServiceError.ServiceErrorGenericError;
                request.callback.onWebServiceResponse(request.type, result.error, result.response, result.json);

            }

        } catch (Exception e) {
            // Any exception, including one thrown by the callback itself, leads to one more
            // callback call with ServiceErrorGenericError.
            e.printStackTrace();
            result.error = WebServices.ServiceError.ServiceErrorGenericError;
            request.callback.onWebServiceResponse(request.type, result.error, result.response, result.json);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Utils
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Converts hashmap to url params
     *
     * @param params
     * @return
     */
    private static String paramsToUrl(HashMap<String, String> params) {
        // For example {a=1, b=x y} gives "?a=1&b=x+y", since URLEncoder encodes a space as "+".
        // The pair order follows HashMap iteration, and a null key or value becomes the text
        // "null".
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                items.add(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                items.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        return ("?" + TextUtils.join("&", items));
    }

    /**
     * Obtains current web service token
     *
     * @return
     */
    private static String getToken() {
        // Returns null when no token has ever been stored; callers treat null and blank the same
        // way.
        return Application.getSharedPreferences("UserLogin").getString("token", null);
    }

    /**
     * Saves current web service token
     *
     * @param token
     */
    private static void setToken(String token) {
        // commit writes synchronously, and putString with null removes the key. Exceptions are
        // swallowed, so a DilManager failure leaves the preference change in place and reaches no
        // caller.
        try {
            // Guardamos el token
            Application.getSharedPreferences("UserLogin").edit().putString("token", token).commit();

            // Ponemos el mismo token en la librería Dil
            DilManager dilManager = DilManager.getDilManager(Application.getContext());
            dilManager.setAuthToken(token);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Request information
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Prints current request information
     *
     * @param httpRequest
     */
    private void printRequestInformation(HttpUriRequest httpRequest, ServiceRequest request) {
        // Token and apikey header values are masked, but parameter values are printed in full. Any
        // exception is swallowed, so logging never stops the request.
        try {
            Debugger.debug(TAG, "********************************************************");
            Debugger.debug(TAG, "**********************  REQUEST  ***********************");
            Debugger.debug(TAG, "********************************************************");
            Debugger.debug(TAG, "URL: " + _serverUrl + request.type.serviceName());
            Debugger.debug(TAG, "Type: " + request.type + " --> " + ((request.type.usePost()) ? "POST" : "GET"));
            Debugger.debug(TAG, "***** HEADERS *****");
            for (int i = 0; i < httpRequest.getAllHeaders().length; i++) {
                Header h = httpRequest.getAllHeaders()[i];
                // Credentials are not written to the log
                boolean secret = "token".equalsIgnoreCase(h.getName()) || "apikey".equalsIgnoreCase(h.getName());
                Debugger.debug(TAG, h.getName() + " : " + (secret ? "****" : h.getValue()));

            }
            Debugger.debug(TAG, "***** PARAMS *****");

            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                Debugger.debug(TAG, entry.getKey() + " : " + entry.getValue());
            }
            Debugger.debug(TAG, "---------------------------------------------------------------");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // eTag requests
    //------------------------------------------------------------------------------------------------------------------

    private static void download(String directory, String filename, InputStream in) throws IOException {
        // Copies the stream to UtilsFile.getFile(directory, filename) in 4096-byte chunks,
        // replacing any earlier content. Both streams are closed in finally and close errors are
        // ignored; read and write errors still reach getServiceResult.
        OutputStream out = null;
        try {
            out = new FileOutputStream(UtilsFile.getFile(directory, filename));
            byte[] buf = new byte[4096];
            int cont = -1;
            while ((cont = in.read(buf)) != -1) {
                out.write(buf, 0, cont);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException x) {  }
        }
    }

    /**
     * Takes the first ETag header and returns null when the reply has none.
     */
    private static String getRemoteETag(HttpResponse httpResponse) {
        String eTag = null;

        Header[] etagHeader = httpResponse.getHeaders("ETag");
        if (etagHeader != null && etagHeader.length > 0) {
            eTag = etagHeader[0].getValue();
        }

        return eTag;
    }

    /**
     * The argument is the request's eTagFilename, giving keys such as termsEtag_<name> in
     * "UserLogin" preferences; returns null when none is stored.
     */
    private static String getTermsETag(String language) {
        return Application.getSharedPreferences("UserLogin").getString("termsEtag_" + language, null);
    }

    private static void updateTermsETag(String language, String eTag) {
        Application.getSharedPreferences("UserLogin").edit().putString("termsEtag_" + language, eTag).commit();
    }


    /**
     * Same scheme as the terms ETag, under the privacyEtag_ prefix.
     */
    private static String getPrivacyETag(String language) {
        return Application.getSharedPreferences("UserLogin").getString("privacyEtag_" + language, null);
    }

    private static void updatePrivacyETag(String language, String eTag) {
        Application.getSharedPreferences("UserLogin").edit().putString("privacyEtag_" + language, eTag).commit();
    }

    /**
     * Same scheme again, under the freemiumConditionsEtag_ prefix.
     */
    private static String getFreemiumConditionsETag(String language) {
        return Application.getSharedPreferences("UserLogin").getString("freemiumConditionsEtag_" + language, null);
    }

    private static void updateFreemiumConditionsETag(String language, String eTag) {
        Application.getSharedPreferences("UserLogin").edit().putString("freemiumConditionsEtag_" + language, eTag).commit();
    }

}
