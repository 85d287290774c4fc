/*
 * Turns an incoming push into a user notification: the GoogleCloudMessaging message type picks the
 * branch, send-error and deleted types are only logged, and a regular message has its
 * notificationType, alert and friendId extras parsed into a notification id, title and user id for
 * UtilsNotification.sendNotification.
 */
package com.dalnetix.drivesmart.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Intent que recibe el Push.
 */
public class GCMIntentService extends IntentService{

	/**
	 * Constructor.
	 */
	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm_receiver = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm_receiver.getMessageType(intent);
		Debugger.debug("push", "RECIBIMOS PUSH!!!");
		// An intent with no extras skips all handling and goes straight to completing the wakeful
		// intent.
		if (!extras.isEmpty()) { 
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Debugger.debug("push", "RECIBIMOS PUSH! -> MESSAGE_TYPE_SEND_ERROR");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Debugger.debug("push", "RECIBIMOS PUSH! -> MESSAGE_TYPE_DELETED");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) { 
				//Hemos recibido un push!
				/* 0 --> Someone want to friend you
				 * 1 --> Someone accepts your invitation
				 */
				Debugger.debug("push", "Push received!");

				try{
					// A missing or non-numeric notificationType throws NumberFormatException here,
					// which the catch below swallows, so no notification is shown.
					int notification_id = Integer.parseInt(intent.getExtras().getString("notificationType"));
					String message = intent.getExtras().getString("alert");
					Debugger.debug("push", "ID --> "+notification_id+" ; MSG --> "+message);
					int userId =-1;
					int app_name = R.string.app_name;
					// Type 0 is reposted as id 7 with the friend-request title; type 1 keeps id 1,
					// the accepted title and the parsed friendId, e.g. friendId "42" gives userId
					// 42; other types keep their id, the app name title and userId -1.
					switch (notification_id){
					case 0: //Someone want to friend you
						notification_id = 7;
						app_name = R.string.friend_push_notification_title;
						break;
					case 1: //Someone accepts your invitation
						app_name = R.string.friend_accepted_push_notification_title;
						String userIdString = intent.getExtras().getString("friendId");
						userId = Integer.parseInt(userIdString);
						Debugger.debug("push", "USER ID --> "+userIdString);
						break;
					}
					UtilsNotification.sendNotification(Application.getContext(), notification_id, app_name, message, userId);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		// Runs after every branch, including a caught exception.
		GCMBroadcastReceiver.completeWakefulIntent(intent);

	}
}
