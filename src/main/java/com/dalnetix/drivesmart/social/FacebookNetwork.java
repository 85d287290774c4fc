/*
 * Shares the app, trip scores, badges and records to Facebook through the SDK's Session, Request
 * and WebDialog APIs, and sends friend invites. Each share or invite first calls getAccessToken,
 * which opens or reuses the active Session and asks for any missing permissions before calling
 * back with a token. For shares, the token callback opens an editable confirmation dialog; its
 * send button routes by SharingTypes to a method that posts Open Graph objects and actions in a
 * RequestBatch, or posts to the user's feed. One shared instance holds the Activity last passed to
 * getInstance, and that Activity is used for dialogs, strings, toasts and permission requests. The
 * host Activity must forward onActivityResult here so that the session's login and permission
 * flows can finish.
 */
package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

class FacebookNetwork extends SocialNetwork implements Constants {

    /**
     * Created on the first getInstance call and reused afterwards; its activity field is replaced
     * on every call.
     */
    private static FacebookNetwork instance = null;

    /**
     * The Activity from the latest getInstance call. Callbacks that arrive later use this field,
     * so they always see the newest screen, not the one that started the request.
     */
    private Activity activity;

    private static final String TAG = "FacebookNetwork";

    /**
     * Every name in this list must be granted for rPermissions to be true in
     * getAccessTokenStatusCallback.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("email", "user_friends");
    /**
     * Needed before the Open Graph actions and the feed post can be published. It is requested
     * only after the read check passes or is skipped.
     */
    private static final List<String> PUBL_PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Read once, when the class loads, from the application context. It prefixes every Open Graph
     * type; for example, a namespace "ns" with a trip share gives object type "ns:trip" and action
     * "ns:finish".
     */
    public static final String FACEBOOK_NAMESPACE = Application.getContext().getResources().getString(R.string.facebook_namespace);

    private FacebookNetwork(){};

    /**
     * Returns the single instance after storing the given Activity, so call it with a live
     * Activity before any other method.
     */
    public static FacebookNetwork getInstance(Activity activity){
        if(instance == null){
            instance = new FacebookNetwork();
        }
        instance.activity = activity;
        return instance;
    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public String getDisplayName() {
        return "Facebook";
    }

    @Override
    public void clearAccessToken() {
        // Clearing the token information means the next getAccessToken has no open session and
        // goes through login again.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public void getAccessToken(final AccessTokenCallback callback) {
        // The public entry point asks for read permissions. The internal share and invite paths
        // call the private overload with false instead.
        getAccessToken(callback, true);
    }

    private void getAccessToken(final AccessTokenCallback callback, final boolean requestReadPermissions) {
        // With no session or an unopened one, a new session is opened with login UI allowed. Each
        // state change then reaches getAccessTokenStatusCallback, which can run several times as
        // permission requests complete.
        if ((Session.getActiveSession() == null) || (!Session.getActiveSession().isOpened())) {
            Session.openActiveSession(activity, true,
                    new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState state, Exception exception) {
                            getAccessTokenStatusCallback(session, state, exception, callback, requestReadPermissions);
                        }
                    });
        } else {
            // An already open session returns its token at once, before the method returns,
            // without checking permissions.
            final String token = Session.getActiveSession().getAccessToken();
            callback.onAccessToken(getSocialNetworkID(), token);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The session needs the result of the login and permission screens it launched from
        // activity; without this forwarding its status callback never learns the outcome.
        if (Session.getActiveSession() != null) {
            Debugger.debug("facebook", "onActivityResult with session != null");
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Runs on every session state change. A non-null exception is rethrown on purpose so that it
     * lands in the catch blocks. States that are not opened and carry no exception, such as
     * opening, produce no callback at all.
     */
    private void getAccessTokenStatusCallback(Session session, SessionState state, Exception exception, final AccessTokenCallback callback, boolean requestReadPermissions) {
        try {
            Debugger.debug("facebook", "********************");
            Debugger.debug("facebook", "getAccessTokenStatusCallback --> " + state.toString());
            if (exception != null) {
                throw exception;
            }
            if (state.isOpened()) {
                // Both flags start true and are ANDed with each check, so one missing permission
                // makes a flag false. For example, if only "email" is granted, rPermissions is
                // false because "user_friends" is absent.
                boolean rPermissions = true;
                boolean pPermissions = true;
                for (String perm : READ_PERMISSIONS) {
                    rPermissions &= session.getPermissions().contains(perm);
                }
                for (String perm : PUBL_PERMISSIONS) {
                    pPermissions &= session.getPermissions().contains(perm);
                }
                Debugger.debug("facebook", "rPermissions --> " + rPermissions);
                Debugger.debug("facebook", "requestReadPermissions --> " + requestReadPermissions);
                Debugger.debug("facebook", "pPermissions --> " + pPermissions);
                // Only one request is made per call. Granting it changes the session state and
                // calls this method again, which then checks publish permissions and finally hands
                // out the token. When requestReadPermissions is false, missing read permissions
                // are ignored.
                if (!rPermissions && requestReadPermissions) {
                    // Request read permissions
                    session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, READ_PERMISSIONS));
                } else if (!pPermissions) {
                    // Request publish permissions
                    session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, PUBL_PERMISSIONS));
                } else {
                    final String token = Session.getActiveSession().getAccessToken();

                    Debugger.debug("facebook", "Facebook token received");

                    // The Handler is bound to the current thread's Looper. The caller's code
                    // therefore runs after this state-change dispatch has returned, not inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAccessToken(getSocialNetworkID(), token);
                        }
                    });
                }
            }
        } catch (FacebookOperationCanceledException e1) {
            Debugger.debug("FacebookNetwork", "User cancelled");
            // The session is closed, so a later getAccessToken opens a fresh one instead of
            // reusing a half-open session.
            session.close();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onAccessTokenCancelled();
                }
            });
        } catch (final Exception e1) {
            Debugger.error("FacebookNetwork", "Couldn't open Facebook session", e1);
            session.close();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onAccessTokenError(e1);
                }
            });
        }
    }

    @Override
    public void inviteFriendToApp(final String userID, final InviteFriendToAppCallback callback) {
        // false skips the read-permission request, so only publish permissions can block the
        // invite.
        getAccessToken(new AccessTokenCallback() {
            @Override
            public void onAccessToken(SocialNetworks.Network social, String token) {
                showInviteFriendDialog(userID, callback);
            }

            @Override
            public void onAccessTokenError(Exception e) {
                callback.onInviteError(e);
            }

            @Override
            public void onAccessTokenCancelled() {
                callback.onInviteCancelled();
            }
        }, false);
    }

    /**
     * Opens the Facebook requests dialog addressed to userID on the active session. The listener
     * maps its outcome onto the invite callback.
     */
    private void showInviteFriendDialog(String userID, final InviteFriendToAppCallback callback) {
        Bundle params = new Bundle();
        params.putString("to", userID);
        params.putString("title", activity.getString(R.string.find_friends_fb_invite_caption));
        params.putString("message", activity.getString(R.string.find_friends_fb_invite_description));

        WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // Cancellation is tested first because FacebookOperationCanceledException is
                // itself a FacebookException and would otherwise be reported as an error.
                if (error instanceof FacebookOperationCanceledException) {
                    Debugger.debug("FacebookNetwork", "User cancelled");
                    callback.onInviteCancelled();
                } else if (error != null) {
                    Debugger.error("FacebookNetwork", "Network Error: ", error);
                    callback.onInviteError(error);
                } else {
                    // A send counts as done only when the dialog returns a "request" id. No error
                    // with no id is reported as an error with a null exception.
                    if (values != null && (values.getString("request") != null)) {
                        callback.onInviteSent();
                    } else {
                        Debugger.warning("FacebookNetwork", "Unknown error");
                        callback.onInviteError(null);
                    }
                }
            }
        };

        WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
                .setOnCompleteListener(listener)
                .build();
        requestsDialog.show();
    }

    @Override
    public void shareScore(Trip trip, Bitmap image, final ShareCallback callback) {
        // The analytics event is logged before authentication, so it is recorded even if the user
        // later cancels login.
        TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Action",
                "Trip_screen::Trip_analysis::Share_with_friends--Facebook_button",
                "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Facebook",
                "drive_share_facebook_score");
            // Passes the trip and image with null badge and record, so the send button leads to
            // the trip branch of showImageBitmapFacebookDialog.
            getAccessToken(new AccessTokenCallback() {
                @Override
                public void onAccessToken(SocialNetworks.Network social, String token) {
                    showConfirmationMessage(SharingTypes.typeShareScore , callback, null, trip, null, image);
                }

                @Override
                public void onAccessTokenError(Exception e) {
                    callback.onShareError(e);
                }

                @Override
                public void onAccessTokenCancelled() {
                    callback.onShareCancelled();
                }
            }, false);
        }


    /**
     * Builds a three-step batch: a staged image upload, an Open Graph object creation, and an
     * action that publishes that object. A non-null record wins over trip, using type "record",
     * action "beat" and the record's name as title; otherwise a trip uses "trip", "finish" and the
     * user's message as both title and description.
     */
    private void showImageBitmapFacebookDialog(Trip trip, Record record, Bitmap image, final ShareCallback callback, String description) {

        String object = "";
        String action = "";
        String title = null;

        if (record != null) {
            object="record";
            action="beat";
            title = activity.getResources().getString(record.getName());
        } else if (trip != null) {
            object="trip";
            action="finish";
            title = description;
        }

        RequestBatch requestBatch = new RequestBatch();

        // Used for the upload and object steps and only logs. Their errors do not reach
        // ShareCallback, so the caller learns the outcome from the action step alone.
        Request.Callback defaultCallback = new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    Debugger.warning(TAG, response.getError().getErrorMessage());
                }
            }
        };

        // Make a request to upload the image to the staging area. Name the entry so we can reference it
        // from the object creation request that follows.
        Request imageRequest = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), image, defaultCallback);
        imageRequest.setBatchEntryName("imageUpload");
        requestBatch.add(imageRequest);

        // Make a request to create the object that represents the item on which the user is scoring.
        // Note how we reference the URI returned by the staging upload with the {result=imageUpload:$.uri} syntax.
        OpenGraphObject ogObject = OpenGraphObject.Factory.createForPost(FACEBOOK_NAMESPACE + ":" + object);
        ogObject.setImageUrls(Arrays.asList("{result=imageUpload:$.uri}"));
        if (title != null) {
            ogObject.setTitle(title);
        }
        if (description != null) {
            ogObject.setDescription(description);
        }
        Request objectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), ogObject, defaultCallback);
        objectRequest.setBatchEntryName("objectCreate");
        requestBatch.add(objectRequest);

        // Make a request to publish the action with a reference to the created object.
        OpenGraphAction ogAction = OpenGraphAction.Factory.createForPost(FACEBOOK_NAMESPACE + ":" + action);
        // The property key is the object type itself, so a "beat" action points at "record" and a
        // "finish" action points at "trip". The value is filled in by the server from the
        // objectCreate entry's id.
        ogAction.setProperty(object, "{result=objectCreate:$.id}");
        // Marks the action as explicitly shared by the user.
        ogAction.setExplicitlyShared(true);
        Request.Callback actionCallback = new Request.Callback(){

            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Debugger.warning(TAG, response.getError().getErrorMessage());
                    // Only this callback reports to ShareCallback. On success it also shows a
                    // confirmation toast on activity.
                    callback.onShareError(error.getException());
                } else {
                    callback.onShareSent();
                    Toast.makeText(activity, activity.getResources().getString(R.string.share_alert_message_ok), Toast.LENGTH_SHORT).show();
                }
        }};

        Request actionRequest = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), ogAction, actionCallback);

        requestBatch.add(actionRequest);
        // The batch goes out asynchronously as one call. Its requests keep the order they were
        // added, and the placeholders depend on that order.
        requestBatch.executeAsync();

    }

    @Override
    public void shareBadge(final Badge badge, final ShareCallback callback) {
        // The badge name replaces the #Badge_name# placeholder in both labels before the event is
        // sent.
        TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Action",
                "Badges::#Badge_name#::Share_with_friends--Facebook_button".replace("#Badge_name#", badge.getName()),
                "Insignias::#Badge_name#::Compartir_con_amigos--Boton_Google+".replace("#Badge_name#", badge.getName())  ,
                "drive_share_facebook_badge");
        getAccessToken(new AccessTokenCallback() {
            @Override
            public void onAccessToken(SocialNetworks.Network social, String token) {
                showConfirmationMessage(SharingTypes.typeShareBadge, callback, badge, null, null, null);
            }
            @Override
            public void onAccessTokenError(Exception e) {
                callback.onShareError(e);
            }
            @Override
            public void onAccessTokenCancelled() {
                callback.onShareCancelled();
            }
        }, false);
    }

    @Override
    public void shareRecord(final Record record, final ShareCallback callback) {
        getAccessToken(new AccessTokenCallback() {
            @Override
            public void onAccessToken(SocialNetworks.Network social, String token) {
                // The record's image is decoded from its drawable resource before the dialog opens
                // and is handed through to the upload step.
                showConfirmationMessage(SharingTypes.typeShareRecord, callback, null, null, record, BitmapFactory.decodeResource(activity.getResources(), record.getRecordImage()));
            }
            @Override
            public void onAccessTokenError(Exception e) {
                callback.onShareError(e);
            }
            @Override
            public void onAccessTokenCancelled() {
                callback.onShareCancelled();
            }
        }, false);
    }

    /**
     * Performs the same upload, object and "beat" steps as the record branch of
     * showImageBitmapFacebookDialog. Here the description is the fixed record string, not a
     * user-edited message.
     */
    private void showShareRecordDialog(Record record, ShareCallback callback) {
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), record.getRecordImage());

        RequestBatch requestBatch = new RequestBatch();

        Request.Callback defaultCallback = new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    Debugger.warning(TAG, response.getError().getErrorMessage());
                }
            }
        };

        // Make a request to upload the image to the staging area. Name the entry so we can reference it
        // from the object creation request that follows.
        Request imageRequest = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), image, defaultCallback);
        imageRequest.setBatchEntryName("imageUpload");
        requestBatch.add(imageRequest);

        // Make a request to create the object that represents the record.
        // Note how we reference the URI returned by the staging upload with the {result=imageUpload:$.uri} syntax.
        OpenGraphObject ogObject = OpenGraphObject.Factory.createForPost(FACEBOOK_NAMESPACE + ":record");
        ogObject.setImageUrls(Arrays.asList("{result=imageUpload:$.uri}"));
        ogObject.setTitle(activity.getResources().getString(record.getName()));
        ogObject.setDescription(activity.getResources().getString(R.string.share_record_facebook_message));

        Request objectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), ogObject, defaultCallback);
        objectRequest.setBatchEntryName("objectCreate");
        requestBatch.add(objectRequest);

        // Make a request to publish the action with a reference to the created record object.
        OpenGraphAction ogAction = OpenGraphAction.Factory.createForPost(FACEBOOK_NAMESPACE + ":beat");
        ogAction.setProperty("record", "{result=objectCreate:$.id}");
        ogAction.setExplicitlyShared(true);
        Request.Callback actionCallback = new Request.Callback(){

            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Debugger.warning(TAG, response.getError().getErrorMessage());
                    callback.onShareError(error.getException());
                } else {
                    callback.onShareSent();
                    Toast.makeText(activity, activity.getResources().getString(R.string.share_alert_message_ok), Toast.LENGTH_SHORT).show();
                }
            }};

        Request actionRequest = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), ogAction, actionCallback);

        requestBatch.add(actionRequest);
        requestBatch.executeAsync();
    }

    private void showShareBadgeDialog(final Badge badge, final ShareCallback callback, String description) {
        // The badge image is already a URL, so there is no staging upload and the batch holds only
        // two requests.
        String image = UtilsBadges.getBadgeSharingImageUrl(badge);

        RequestBatch requestBatch = new RequestBatch();

        // Make a request to create the object that represents the badge, using the badge's sharing image URL.
        OpenGraphObject ogObject = OpenGraphObject.Factory.createForPost(FACEBOOK_NAMESPACE + ":badge");
        ogObject.setImageUrls(Arrays.asList(image));
        ogObject.setTitle(badge.getName());
        // The user's edited text from the confirmation dialog becomes the object's description.
        ogObject.setDescription(description);

        Request.Callback objectCallback = new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    Debugger.warning(TAG, response.getError().getErrorMessage());
                }
            }
        };
        // Named so that the unlock action below can reference the created object's id.
        Request objectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), ogObject, objectCallback);
        objectRequest.setBatchEntryName("objectCreate");
        requestBatch.add(objectRequest);

        // Make a request to publish the unlock action with a reference to the created badge object.
        OpenGraphAction ogAction = OpenGraphAction.Factory.createForPost(FACEBOOK_NAMESPACE + ":unlock");
        ogAction.setProperty("badge", "{result=objectCreate:$.id}");
        ogAction.setExplicitlyShared(true);
        Request.Callback actionCallback = new Request.Callback(){

            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Debugger.warning(TAG, response.getError().getErrorMessage());
                    callback.onShareError(error.getException());
                } else {
                    callback.onShareSent();
                    Toast.makeText(activity, activity.getResources().getString(R.string.share_alert_message_ok), Toast.LENGTH_SHORT).show();
                }
            }};

        Request actionRequest = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), ogAction, actionCallback);

        requestBatch.add(actionRequest);
        requestBatch.executeAsync();
    }

    @Override
    public void shareApp(final ShareCallback callback) {
        // Ends in showShareAppDialog, a plain feed post rather than an Open Graph batch.
        getAccessToken(new AccessTokenCallback() {
            @Override
            public void onAccessToken(SocialNetworks.Network social, String token) {
                showConfirmationMessage(SharingTypes.typeShareApp, callback, null, null, null, null);
            }

            @Override
            public void onAccessTokenError(Exception e) {
                callback.onShareError(e);
            }

            @Override
            public void onAccessTokenCancelled() {
                callback.onShareCancelled();
            }
        }, false);
    }

    @Override
    public void shareTip(String tipDescription, ShareCallback callback) {

    }

    private void showShareAppDialog(final ShareCallback callback, String message) {
        // The picture URL varies with the current language code, which is inserted at the %s.
        String picture = String.format("https://images.example/img/fb/icon_%s.png", UtilsLanguage.getCurrentLanguageCode());
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("link", getLink());
        params.putString("picture", picture);

        // A single POST to the Graph path "me/feed" with message, link and picture, sent without a
        // batch.
        Request request = new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST);
        request.setCallback(new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error == null) {
                    callback.onShareSent();
                    Toast.makeText(activity, activity.getResources().getString(R.string.share_alert_message_ok), Toast.LENGTH_SHORT).show();
                } else {
                    Debugger.warning(TAG, response.getError().getErrorMessage());
                    callback.onShareError(error.getException());
                }
            }
        });
        request.executeAsync();
    }

    public String getLink() {
        return activity.getResources().getString(R.string.share_link_google_plus);
    }

    @Override
    public void onStop() {
    }

    @Override
    public int getConnectingMessage() {
        return R.string.message_connecting_facebook;
    }

    /**
     * Chooses both the default text in getDefaultMessageByType and the sending route in
     * sentActionBytype.
     */
    public static enum SharingTypes {
        typeShareApp,              // Share app
        typeShareScore,            // Share trip score
        typeShareBadge,            // Share badge earned
        typeShareRecord
    }

    /**
     * Shows an editable text with the default message. The button listeners are attached after
     * show() because getButton returns the buttons only once the dialog is shown. They replace the
     * builder's null listeners, so sending or cancelling runs these handlers before dismiss.
     */
    public void showConfirmationMessage(final SharingTypes type, final ShareCallback callback, final Badge badge, final Trip trip, final Record record, final Bitmap image){

       String defaultMessage = getDefaultMessageByType(type, badge, trip);
        final EditText input = new EditText(this.activity);
        input.setText(defaultMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity)
                .setTitle(R.string.facebook_edit_message_title_popup)
                .setView(input)
                .setNegativeButton(R.string.general_cancel_button, null)
                .setPositiveButton(R.string.general_send_button, null);

        final AlertDialog alert = builder.create();
        // Touching outside the dialog does not close it; only the buttons or the back key do.
        alert.setCanceledOnTouchOutside(false);
        // Asks for the soft keyboard to open so the message can be edited right away.
        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();

        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = input.getText().toString();
                sentActionBytype(type, callback, value, badge, trip, record, image);
                alert.dismiss();
            }
        });

        Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener below, so a tap on cancel reports
                // onShareCancelled only once.
                callback.onShareCancelled();
                alert.dismiss();
                return;
            }
        });

        // Covers the back key, which cancels the dialog without going through the negative button.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onShareCancelled();
                alert.dismiss();
            }
        });


    }


/**
 * badge is read only for typeShareBadge and trip only for typeShareScore, so only those arguments
 * must be non-null for their type.
 */
private String getDefaultMessageByType(SharingTypes type, Badge badge, Trip trip){

    String defaultMessage = null;

    switch (type){

        case typeShareApp:
            defaultMessage = activity.getResources().getString(R.string.share_app_message_social);
            break;
        case typeShareBadge:
            // The badge description and the fixed message are joined with " - ".
            defaultMessage = badge.getDescription() + " - " + activity.getString(R.string.share_badge_facebook_message);
            break;
        case typeShareRecord:
            defaultMessage = activity.getResources().getString(R.string.share_record_facebook_message);
            break;
        case typeShareScore:
            // The trip's global score is passed as a format argument; a score of 87, for example,
            // is placed into the string's placeholder.
            defaultMessage = activity.getString(R.string.share_score_facebook_message, trip.getScoreGlobal());
            break;
    }

    return defaultMessage;
}



    /**
     * The record and score types both go to showImageBitmapFacebookDialog, which tells them apart
     * by whether record is non-null.
     */
    private void sentActionBytype(SharingTypes type, ShareCallback callback, String message, Badge badge, Trip trip, Record record, Bitmap image){
        switch (type){

            case typeShareApp:
                showShareAppDialog(callback, message);
                break;
            case typeShareBadge:
                showShareBadgeDialog(badge,callback, message);
                break;
            case typeShareRecord:
                showImageBitmapFacebookDialog(trip,record, image, callback, message);
                break;
            case typeShareScore:
                showImageBitmapFacebookDialog(trip,record, image, callback, message);
                break;
        }
    }

}
