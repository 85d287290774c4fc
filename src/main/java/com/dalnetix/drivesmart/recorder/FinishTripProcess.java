/*
 * Finishes a recorded trip and reports the outcome. A trip with a "final" score type from a
 * logged-in user is saved locally and sent to the server with newTrip. On success, the user points
 * and badges in the reply are stored, and getTripPoints is chained; its reply stores the trip's
 * points and notifies listeners. Trips that are not final go through onPendingFinishedTrip, which
 * marks them pending, saves them and sets a one-minute alarm. Outcomes go to static listeners;
 * when none is registered while the app is active, the last outcome is kept in static fields and
 * replayed to the next listener added. The per-call CallbackTripProcess is told when a path ends,
 * which on success is only after the points reply.
 */
package com.dalnetix.drivesmart.recorder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.MainManager;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own web service callback, so the responses to newTrip and getTripPoints come back
 * to onWebServiceResponse and continue the chain.
 */
public class FinishTripProcess implements WebServiceRequest.WebServicesCallback {

    /**
     * Outcomes for screens. The int parameters of onInvalidTrip and onFinishError are string
     * resource ids, and onFinishPendingTrip gets a string resource id or -1.
     */
    public interface OnFinishTripProcessResponse {

        void onFinishPendingTrip(Trip finishedTrip, int error);

        void onPendingToLogUser(Trip pendingTrip);

        void onInvalidTrip(int errorStringId);

        void onFinishError(int errorStringId);

        void onMainFinishError();

        void onNewTripResponse(Trip trip);

        void onNewTripErrorResponse(Trip tripSaved, int errorCode);

        void onGetTripPointsResponse(Trip trip, JSONObject json);

        void onGetTripPointsErrorResponse(Trip tripSaved, int errorCode);
    }


    /**
     * Per-call hook passed to saveTrip, told once processing of that trip has ended, whatever the
     * outcome.
     */
    public interface CallbackTripProcess {
        void onTripProcessed(Trip tripProcessed);
    }

    private static final String TAG = "FinishTripProcess";

    /**
     * Created lazily on first request and never reset.
     */
    private static FinishTripProcess instance;

    /**
     * Static, so listeners outlive the instance and are shared by every caller; the same listener
     * added twice is called twice.
     */
    private static ArrayList<OnFinishTripProcessResponse> _listeners;

    /**
     * Trip in progress, read by the web service responses, so only one trip should go through the
     * newTrip and getTripPoints chain at a time.
     */
    private Trip trip;

    private CallbackTripProcess tripResponseListener;

    /**
     * pending_error is -1 for nothing stored, otherwise one of the codes below;
     * pending_error_string, current_trip and current_json hold the payload of that single stored
     * event, and a later event overwrites it.
     */
    private static int pending_error = -1;
    private static int pending_error_string = -1;
    private static Trip current_trip = null;
    private static JSONObject current_json;

    /**
     * Each code names the notify method that notificatePendingError replays for it.
     */
    private static final int PENDING_OTHER_ERROR = 0;
    private static final int PENDING_TRIP_TOO_SHORT_ERROR = 1;
    private static final int PENDING_TRIP_NEW_TRIP_RECEIVED = 2;
    private static final int PENDING_TRIP_POINTS_RECEIVED = 3;
    private static final int PENDING_TRIP_INVALID_ERROR = 4;
    private static final int PENDING_TRIP_PENDING_DIL = 5;
    private static final int PENDING_TRIP_LOG_USER = 6;
    private static final int INVALID_TRIP = 7;


    /**
     * Every call, not only the first, clears the stored event, stops the recording service and
     * blocks the calling thread for two seconds before returning the shared instance.
     */
    public static FinishTripProcess getFinishTripInstance() {
        if (instance == null) {
            instance = new FinishTripProcess();
        }

        try {
            pending_error = -1;
            pending_error_string = -1;
            current_trip = null;

            if (_listeners == null)
                _listeners = new ArrayList<OnFinishTripProcessResponse>();

            RecorderManager.getRecorderManager().stopService();

            UtilsFile.addTextToFinishTripProcessLogFile("Init FinishTripProcess - 2 seconds");

            // If interrupted, the sleep ends early and the instance is still returned.
            Thread.sleep(2000);

            Debugger.debug(TAG, "... Sleeping 2 seconds...");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return instance;
    }


    public void saveTrip(Trip newTrip) {
        saveTrip(newTrip, null);
    }


    /**
     * When the security check fails, only the callback is told. The response callback is held
     * until the web service chain ends on the logged-in final path.
     */
    public void saveTrip(Trip newtrip, CallbackTripProcess tripResponseListener) {
        trip = newtrip;
        this.tripResponseListener = tripResponseListener;

        Debugger.debug(TAG, "*** saveTrip *** --> ID: " + newtrip.getId() + " --- " + "DIL ID: " + newtrip.getIdDIL());
        // Check finish requirements are complied
        if (!isCorrect())  {
            UtilsFile.addTextToFinishTripProcessLogFile("FinishTripProcess - Trip Not Correct!");

            if(tripResponseListener != null){
                tripResponseListener.onTripProcessed(newtrip);
            }

         } else if (newtrip != null && newtrip.getScoreType() != null && newtrip.getScoreType().equalsIgnoreCase("final")) {

            // A final trip needs no further analysis, so it loses the pending analysis flag that
            // onPendingFinishedTrip would set.
            newtrip.setPendingDIL(false);
            newtrip.setFeedBackStatus(0);

            Debugger.debug(TAG, "EMPEZAMOS A GUARDAR EL TRIP");

            // Without a session the trip is not saved here; it is only flagged pending and
            // listeners are asked to log the user in.
            if (!LoginManager.isUserLogged()) {
                newtrip.setPending(true);
                notifyPendingToLogUser(newtrip);

                if (tripResponseListener != null) {
                    tripResponseListener.onTripProcessed(newtrip);
                }
            } else {

                // Save trip
                newtrip.setId(Persistence.saveTrip(newtrip));


                WebServices.newTrip(newtrip, this);

                UtilsFile.addTextToFinishTripProcessLogFile("FinishTripProcess - Savetrip");
            }

        } else {
            // A null or non-final score type means the trip is not yet analysed, so it takes the
            // pending path with no error message (-1).
            onPendingFinishedTrip(newtrip);
        }
    }

    /**
     * The only check is MainManager.canExecute; on failure listeners get onMainFinishError, or
     * PENDING_OTHER_ERROR is stored.
     */
    private boolean isCorrect() {

        boolean result = true;

        // Check Securty
        if (!MainManager.getInstance(Application.getContext()).canExecute()) {
            notifyError();
            result = false;
        }

        return result;
    }

    /**
     * A trip the server could not find is kept and retried through the pending path.
     */
    public void onTripNotFound(Trip trip) {
        UtilsFile.addTextToFinishTripProcessLogFile("FinishTripProcess - onTripNotFound");

        onPendingFinishedTrip(trip, -1);
    }


    /**
     * The trip is deleted locally and listeners get trip_too_short_error_message through
     * onFinishError.
     */
    public void onTripTooShort(Trip trip) {
        UtilsFile.addTextToFinishTripProcessLogFile("FinishTripProcess - onTripTooShort");

        removeTripIfExists(trip);

        notifyTripTooShort();

        if (tripResponseListener != null) {
            tripResponseListener.onTripProcessed(trip);
        }
    }


    public void onUnknownError(Trip trip) {
        onPendingFinishedTrip(trip, -1);

        UtilsFile.addTextToFinishTripProcessLogFile("FinishTripProcess - onPendingFinishedTrip");
    }

    /**
     * Shows a fixed invalid_error_analyzing_trip_popup string through onFinishError, unlike
     * onInvalidTrip, which passes the caller's string id to onInvalidTrip.
     */
    public void onTripInvalid(Trip trip) {
        UtilsFile.addTextToFinishTripProcessLogFile("FinishTripProcess - onTripInvalid");

        notifyInvalidTripError();
        removeTripIfExists(trip);

        if (tripResponseListener != null) {
            tripResponseListener.onTripProcessed(trip);
        }
    }

    public void onInvalidTrip(int errorCode, Trip trip) {
        UtilsFile.addTextToFinishTripProcessLogFile("FinishTripProcess - onInvalidTrip");

        notifyInvalidTrip(errorCode);
        removeTripIfExists(trip);

        // The notification is posted only while the main screen is inactive, with id 10; errorCode
        // must be a string resource id because it is passed to getString.
        if (!MainActivity.isApplicationActive) {
            UtilsNotification.sendNotification(Application.getContext(), 10,
                    R.string.app_name, Application.getContext().getResources().getString(errorCode), -1);
        }

        if (tripResponseListener != null) {
            tripResponseListener.onTripProcessed(trip);
        }
    }

    private void removeTripIfExists(Trip trip) {
        Persistence.deleteTrip(trip);
    }


    public void onPendingFinishedTrip(Trip newtrip) {
        onPendingFinishedTrip(newtrip, -1);
    }

    /**
     * Marks the trip as pending when the finish trip process gives some error
     * or the network connection is lost.
     *
     * @param newtrip       Trip finished with some problem to mark as pending.
     * @param errorMessage  String with the result error to show; when there is no connection
     *                      it is replaced by the connection error string
     */
    public void onPendingFinishedTrip(Trip newtrip, int errorMessage) {
        // Stored so that a later web service response acts on this trip.
        trip = newtrip;

        UtilsFile.addTextToFinishTripProcessLogFile("FinishTripProcess - onPendingFinishedTrip");

        // On a failed security check the trip is neither saved nor scheduled; isCorrect has
        // already notified listeners.
        if (!isCorrect()) {
            if (tripResponseListener != null) {
                tripResponseListener.onTripProcessed(newtrip);
            }
        } else {
            // A null trip skips saving, yet the callback below is still called with null.
            if (newtrip != null) {

                Debugger.debug(TAG, "*** PENDING TRIP *** --> " + "ID: " + newtrip.getId() + " --- DIL ID: " + newtrip.getIdDIL() + " --- ERROR: " + errorMessage);

                // Marks the trip for another analysis attempt.
                newtrip.setPendingDIL(true);

                if (!LoginManager.isUserLogged()) {
                    newtrip.setPending(true);
                    notifyPendingToLogUser(newtrip);
                } else {
                    // Save trip
                    newtrip.setId(Persistence.saveTrip(newtrip));
                    // TripsManagementBroadcastReceiver retries it a minute later
                    programAlarm(newtrip);

                    // Not network
                    errorMessage = UtilsConnection.isNetworkAvailable(Application.getContext()) ? errorMessage : R.string.connection_error_analyzing_trip_popup;

                    notifyPendingDilTrip(newtrip, errorMessage);
                }
            }

            if (tripResponseListener != null) {
                tripResponseListener.onTripProcessed(newtrip);
            }
        }
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm one minute from now that wakes the device. Trips whose ids
     * end in the same five digits get the same request code and so the same PendingIntent, and
     * setting it again replaces the alarm already set.
     */
    private void programAlarm(Trip trip) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 1);
        AlarmManager alarmMgr = (AlarmManager)Application.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), createAlarmIntent(trip.getId()));
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError err, byte[] data, JSONObject json) {
        // The connecting dialog is hidden before any branch, including the request types that no
        // branch handles.
        WebServicesUtil.hideConnectingDialog();

        if (err == WebServices.ServiceError.ServiceErrorNone) {
            // Check which request was launched
            if (requestType == WebServices.RequestType.RequestTypeGetTripPoints) {

                // Success of the second request in the chain. Listeners get the points first (the
                // score screen checks them for new badges and records), then onNewTripResponse.
                saveTripPoints(trip, json);

                notifyTripPointsResponse(trip, json);
                notifyNewTripResponse(trip);

                // The notification uses id 8 and carries the trip id; it is posted only when the
                // main screen is inactive.
                if (!MainActivity.isApplicationActive) {
                    UtilsNotification.sendNotification(Application.getContext(), 8,
                            R.string.app_name, Application.getContext().getResources().getString(R.string.notification_new_trip_score), -1, trip.getId());
                }

                // On success, the callback ends here rather than after newTrip, because the chain
                // is only finished once the points arrive.
                if (tripResponseListener != null) {
                    tripResponseListener.onTripProcessed(trip);
                }

            } else if (requestType == WebServices.RequestType.RequestTypeNewTrip) {

                // Cleared and persisted before the profile update, so the trip is not re-sent even
                // if the later steps or the points request fail.
                trip.setPending(false);
                Persistence.updateTrip(trip);

                // Updating user info
                UserProfile user = Persistence.getUserProfile();

                // Points and badges come from the newTrip reply itself, not from the points
                // request.
                UserPoints userPoints = UtilsJSON.getUserPointsFromJSON(json);
                user.setUserPoints(userPoints);
                Persistence.saveUserProfile(user);

                // Reading and storing user badges
                List<UserBadge> userBadges = UtilsJSON.getUserBadgesFromJSON(json);
                Persistence.saveUserBadges(userBadges);

                // Its reply returns to this method as RequestTypeGetTripPoints.
                WebServices.getTripPoints(trip, this);
            }

        } else {

            // Errors are handled only for newTrip with a trip set, and for getTripPoints; other
            // failures do nothing beyond hiding the dialog.
            if (requestType == WebServices.RequestType.RequestTypeNewTrip && trip != null) {

                // The server rejected the trip's identity or score, so the local copy is deleted
                // and listeners are told it was not saved.
                if (err == WebServices.ServiceError.ServiceErrorDilIdNotCorrect ||
                        err == WebServices.ServiceError.ServiceErrorInvalidInsuranceScore) {
                    notifyNewTripResponseError(trip, R.string.general_trip_not_saved);

                    Persistence.deleteTrip(trip);
                } else if (err == WebServices.ServiceError.ServiceErrorAuthorization) {
                    Debugger.debug(TAG, "ERROR USER NOT AUTHORIZED -> BORRAMOS TRIP");
                    Persistence.deleteTrip(trip);
                } else {
                    Debugger.error(TAG, "Error sending trip to server: " + err);
                    // A trip the server already has is cleared as pending so it is not sent again;
                    // any other error keeps it flagged pending. In both cases it is stored and
                    // listeners are told general_trip_not_saved.
                    if(err == WebServices.ServiceError.ServiceErrorTripAlreadyExists ) {
                        trip.setPending(false);
                    } else {
                        trip.setPending(true);
                    }
                    Persistence.updateTrip(trip);
                    notifyNewTripResponseError(trip, R.string.general_trip_not_saved);
                }

                if (tripResponseListener != null) {
                    tripResponseListener.onTripProcessed(trip);
                }
            } else if (requestType == WebServices.RequestType.RequestTypeGetTripPoints) {

                // Listeners get ws_incorrect_rules; the trip keeps the state stored after the
                // successful newTrip.
                notifyTripPointsResponseError(trip, R.string.ws_incorrect_rules);

                if (tripResponseListener != null) {
                    tripResponseListener.onTripProcessed(trip);
                }
            }
        }
    }

    /**
     * Parses the reply only to check that it holds points, then stores the whole raw JSON string
     * on the trip. If parsing gives null, nothing changes, though the caller still notifies
     * listeners.
     */
    private void saveTripPoints(Trip tripSaved, JSONObject json) {

        TripPoints tripPoints = UtilsJSON.getTripPointsFromJSON(json);

        if (tripPoints != null) {

            tripSaved.setExperiencePointsJSON(json.toString());

            Debugger.debug("tripid", "TRIP ID onWebServiceResponse --> " + tripSaved.getId());

            tripSaved.setPending(false);
            tripSaved.setPendingDIL(false);
            Persistence.updateTrip(tripSaved);
        }
    }


    /**
     * A null listener is ignored. If an event is stored, it is replayed to every registered
     * listener, not only the new one, and then cleared.
     */
    public static void addTripListener(OnFinishTripProcessResponse newListener) {

        Debugger.debug(TAG, "** addTripListener **");

        if (newListener != null) {
            if (_listeners == null) {
                _listeners = new ArrayList<OnFinishTripProcessResponse>();
            }
            _listeners.add(newListener);

            if (pending_error != -1) {

                Debugger.debug(TAG, "--- addTripListener --> There is a pending error! ---");

                // The list is now non-empty, so the replayed notify call dispatches instead of
                // storing again, and clearing afterwards loses nothing.
                notificatePendingError();

                pending_error = -1;
                pending_error_string = -1;
                current_json = null;
                current_trip = null;

            } else {
                Debugger.debug(TAG, "--- addTripListener --> NO HAY ERRORES PENDIENTES... ---");
            }
        }
    }

    /**
     * Removal uses equals and takes out one occurrence; null values are ignored.
     */
    public static void removeTripListener(OnFinishTripProcessResponse _listener) {
        if (_listeners != null && _listener != null) {
            _listeners.remove(_listener);
        }
    }

    /**
     * Like the other storing notify methods, this calls every listener, or with none stores the
     * event only while MainActivity.isApplicationActive, else drops it. With no listeners it runs
     * right after notifyTripPointsResponse, so its code replaces PENDING_TRIP_POINTS_RECEIVED and
     * only onNewTripResponse is replayed.
     */
    private static void notifyNewTripResponse(Trip trip) {

        Debugger.debug(TAG, "** notifyNewTripResponse **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onNewTripResponse(trip);
            }
        } else if (MainActivity.isApplicationActive) {
            current_trip = trip;
            pending_error = PENDING_TRIP_NEW_TRIP_RECEIVED;
            Debugger.debug(TAG, "Pending error ---> PENDING_TRIP_NEW_TRIP_RECEIVED");
        }
    }

    /**
     * Stores both the trip and the JSON, as replay needs both.
     */
    private static void notifyTripPointsResponse(Trip trip, JSONObject json) {

        Debugger.debug(TAG, "** notifyTripPointsResponse **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onGetTripPointsResponse(trip, json);
            }
        } else if (MainActivity.isApplicationActive) {
            current_trip = trip;
            current_json = json;
            pending_error = PENDING_TRIP_POINTS_RECEIVED;
            Debugger.debug(TAG, "Pending error ---> PENDING_TRIP_POINTS_RECEIVED");
        }
    }

    /**
     * This method and notifyTripPointsResponseError never store, so with no listener the error is
     * dropped.
     */
    private static void notifyNewTripResponseError(Trip tripSaved, int code) {
        Debugger.debug(TAG, "** notifyNewTripResponseError **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onNewTripErrorResponse(tripSaved, code);
            }
        }
    }

    private static void notifyTripPointsResponseError(Trip tripSaved, int code) {

        Debugger.debug(TAG, "** notifyTripPointsResponseError **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onGetTripPointsErrorResponse(tripSaved, code);
            }
        }
    }

    /**
     * Sends onMainFinishError and stores PENDING_OTHER_ERROR without any payload.
     */
    private static void notifyError() {

        Debugger.debug(TAG, "** notifySecurityError **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onMainFinishError();
            }
        } else if (MainActivity.isApplicationActive) {
            pending_error = PENDING_OTHER_ERROR;
            Debugger.debug(TAG, "Pending error ---> PENDING_OTHER_ERROR");
        }
    }

    private static void notifyTripTooShort() {

        Debugger.debug(TAG, "** notifyTripTooShort **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onFinishError(R.string.trip_too_short_error_message);
            }
        } else if (MainActivity.isApplicationActive) {
            pending_error = PENDING_TRIP_TOO_SHORT_ERROR;
            Debugger.debug(TAG, "Pending error ---> PENDING_TRIP_TOO_SHORT_ERROR");
        }
    }

    /**
     * The caller's string id is kept in pending_error_string so that replay shows the same
     * message.
     */
    private static void notifyInvalidTrip(int errorCode) {

        Debugger.debug(TAG, "** notifyInvalidTrip **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onInvalidTrip(errorCode);
            }
        } else if (MainActivity.isApplicationActive) {
            Debugger.debug(TAG, "*- Añadimos Pending error --> INVALID TRIP -*  :  " + pending_error_string);
            pending_error = INVALID_TRIP;
            pending_error_string = errorCode;
            Debugger.debug(TAG, "Pending error ---> INVALID_TRIP");
        }
    }

    private static void notifyInvalidTripError() {

        Debugger.debug(TAG, "** notifyInvalidTripError **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onFinishError(R.string.invalid_error_analyzing_trip_popup);
            }
        } else if (MainActivity.isApplicationActive) {
            pending_error = PENDING_TRIP_INVALID_ERROR;
            Debugger.debug(TAG, "Pending error ---> PENDING_TRIP_INVALID_ERROR");
        }
    }

    /**
     * The trip is stored so that replay can pass it back for saving after login.
     */
    private static void notifyPendingToLogUser(Trip pendingTrip) {
        Debugger.debug(TAG, "** notifyPendingToLogUser **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                Debugger.debug(TAG, "** lanzamos PENDING LOG USER listener --> " + listener + " **");
                listener.onPendingToLogUser(pendingTrip);
            }

        } else if (MainActivity.isApplicationActive) {
            pending_error = PENDING_TRIP_LOG_USER;
            current_trip = pendingTrip;

            Debugger.debug(TAG, "Pending error ---> PENDING_TRIP_LOG_USER");
        }
    }

    /**
     * string_error may be -1 when no message applies.
     */
    private static void notifyPendingDilTrip(Trip pendingTrip, int string_error) {
        Debugger.debug(TAG, "** notifyPendingDilTrip **");

        if (_listeners != null && _listeners.size() > 0) {
            for (OnFinishTripProcessResponse listener : _listeners) {
                listener.onFinishPendingTrip(pendingTrip, string_error);
            }

        } else if (MainActivity.isApplicationActive) {
            pending_error = PENDING_TRIP_PENDING_DIL;
            pending_error_string = string_error;
            current_trip = pendingTrip;

            Debugger.debug(TAG, "Pending error ---> PENDING_TRIP_PENDING_DIL");
        }
    }

    /**
     * Maps the stored code back to its notify method, and -1 matches no case. New-trip and points
     * replays need their payload to be non-null; pending-analysis and login replays pass
     * current_trip as stored.
     */
    private static void notificatePendingError() {

        switch (pending_error) {
            case PENDING_OTHER_ERROR:
                notifyError();
                break;
            case PENDING_TRIP_TOO_SHORT_ERROR:
                notifyTripTooShort();
                break;
            case PENDING_TRIP_NEW_TRIP_RECEIVED:
                if (current_trip != null)
                    notifyNewTripResponse(current_trip);
                break;
            case PENDING_TRIP_POINTS_RECEIVED:
                if (current_trip != null && current_json != null)
                    notifyTripPointsResponse(current_trip, current_json);
                break;
            case PENDING_TRIP_INVALID_ERROR:
                notifyInvalidTripError();
                break;
            case PENDING_TRIP_PENDING_DIL:
                notifyPendingDilTrip(current_trip, pending_error_string);
                break;
            case PENDING_TRIP_LOG_USER:
                notifyPendingToLogUser(current_trip);
                break;
            case INVALID_TRIP:
                notifyInvalidTrip(pending_error_string);
                break;
        }
    }

    /**
     * Targets TripsManagementBroadcastReceiver with the id as a long "trip_id" extra; flags 0
     * reuse a matching existing PendingIntent.
     */
    private static PendingIntent createAlarmIntent(long tripId) {
        Intent intent = new Intent(Application.getContext(), TripsManagementBroadcastReceiver.class);
        intent.putExtra("trip_id", tripId);

        return PendingIntent.getBroadcast(Application.getContext(), provideIntentId(tripId), intent, 0);
    }

    /**
     * Last five decimal digits of the id, for example 1234567 gives "34567" and so 34567, a range
     * of 0 to 99999. Ids under five digits are used whole.
     */
    private static int provideIntentId(long tripId) {
        int intentId = 0;

        try{
            String tripStringId = ""+tripId;
            // Math.max keeps the start at 0 for short ids; a negative id such as -1234567 also
            // gives "34567", while -123 is used whole and parses to -123.
            String valueDestination = tripStringId.substring(Math.max(0, tripStringId.length() - 5), tripStringId.length());
            intentId = Integer.parseInt(valueDestination);

            Debugger.debug("TripsManagementBroadcastReceiver", "Generated ID Intent --> "+intentId);
        }catch(Exception e){
            e.printStackTrace();
        }

        return intentId;
    }
}
