/*
 * Sends a user's feedback on a behavior change tip to the backend as a small JSON POST, starting a
 * new background thread for each call. The static initializer registers the bundled certificate
 * authority before any request can be made. Each result goes to a RequestCompletionDelegate.
 * Success and non-2xx errors are reported on the worker thread. IOException failures are posted to
 * the main thread through a shared Handler.
 */
package com.dalnetix.dil.tex.sdk.alep;

import android.os.Handler;
import android.os.Looper;

import com.dalnetix.dil.tex.sdk.core.service.UploaderService;
import com.dalnetix.dil.tex.sdk.core.util.SslCertificateAuthority;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlepService {

    public interface RequestCompletionDelegate {
        void onSuccess(Map<String, Object> responseObject);
        void onError(Throwable throwable);
    }

    /**
     * Actions associated with a behavior change tip. Indicates whether the tip was found to be useful or not to the
     * user.
     */
    public enum Action {
        /**
         * The string value, not the constant name, is what gets sent, so not_useful goes out as
         * "not useful" with a space.
         */
        useful("useful"),
        not_useful("not useful"),
        share("share");

        private String stringValue;

        Action(String s) {
            stringValue = s;
        }

        public String getStringValue() {
            return stringValue;
        }
    }

    private static final Logger sLogger = LoggerFactory.getLogger(AlepService.class);

    private static final String ALEP_URL = "https://agent-api.tex.dil.services/alep/v1/drive/feedbacks";

    static {
        // register the bundled certificate authority for the backend's SSL certificate
        SslCertificateAuthority.setCustomCertificateAuthority(UploaderService.class.getResourceAsStream("/TEX-elb-ssl.crt"));
    }

    /**
     * Bound to the main looper and used only to deliver IOException failures on the main thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds and sends the request on a fresh thread and returns at once. The callback fires
     * later, from either the worker thread or the main thread depending on the outcome.
     */
    public static void sendAction(final Action action, final String eventId, final RequestCompletionDelegate callback) {
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                try {
                    url = new URL(ALEP_URL);
                } catch (MalformedURLException e1) {
                    sLogger.error("The server URL is malformed.");
                    return;
                }
                // For example, Action.share with eventId "abc" serializes to
                // {"event_id":"abc","action":"share"}. HashMap gives no key order.
                Map<String, Object> jsonData = new HashMap<>();
                jsonData.put("event_id", eventId);
                jsonData.put("action", action.getStringValue());
                HttpURLConnection urlConnection = null;
                try {
                    // Request method and headers are set before connect(), because a URLConnection
                    // rejects request properties once it is connected.
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.connect();

                    ObjectMapper objectMapper = new ObjectMapper();
                    OutputStream writer = urlConnection.getOutputStream();
                    objectMapper.writeValue(writer, jsonData);
                    writer.close();

                    // getResponseCode blocks until the server replies. A 204 counts as success,
                    // while a 404 reports the server's response message as an Exception.
                    int responseCode = urlConnection.getResponseCode();
                    // Upload successful when response code=2xx
                    if (responseCode >= 200 && responseCode < 300) {
                        sLogger.debug("Success in sending feedback {} for tip {}", action, eventId);
                        // No response body is read, so success always carries an empty map.
                        callback.onSuccess(new HashMap<String, Object>()); // simply return empty data object
                    } else {
                        sLogger.warn("Failure in sending feedback {} for tip {}, code: {}", action, eventId, responseCode);
                        callback.onError(new Exception(urlConnection.getResponseMessage()));
                    }
                } catch (final IOException e) {
                    sLogger.warn("Error while sending tip feedback", e);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    // Runs on every path after the connection is opened, so the connection is
                    // released whether the request succeeds or fails.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
        httpThread.start();
    }

    /**
     * Sends a not_useful action for a fixed event id and logs whichever callback fires.
     */
    public static void main(String[] args) {
        sendAction(Action.not_useful, "0000-000", new RequestCompletionDelegate() {
            @Override
            public void onSuccess(Map<String, Object> responseObject) {
                sLogger.info("Success");
            }

            @Override
            public void onError(Throwable throwable) {
                sLogger.error("Error", throwable);
            }
        });
    }

}
