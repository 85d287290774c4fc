/*
 * Posts, replaces and cancels the app's status-bar notifications and shows alert dialogs. Each
 * tappable notification opens MainActivity through a PendingIntent whose request code and
 * KEY_NOTIFICATION extra equal the notification id. The activity can therefore tell which
 * notification was tapped, and reposting an id refreshes that intent's extras. The
 * foreground-service notification uses the fixed id 1337, which the no-argument removeNotification
 * cancels. The dialog helpers treat NO_VALUE (-1) as "no title" or "no negative button".
 */
package com.dalnetix.drivesmart.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;

public class UtilsNotification {

	/**
	 * These keys name the extras placed on the tap intent; userId and tripId are added only for
	 * values above -1.
	 */
	public static final String KEY_NOTIFICATION_USER_ID = "userId";
	public static final String KEY_NOTIFICATION_TRIP_ID = "tripId";
	
	public static final String KEY_NOTIFICATION = "notificationId";
	public static final String EXTRA_FROM_SERVICE = "EXTRA_FROM_SERVICE";
	
	private static final int MAX_PRIORITY = 999999999;
	
	/**
	 * Marks an absent resource id in showDialogMessage: a title or negative button is set only for
	 * ids greater than this value.
	 */
	public static int NO_VALUE = -1;
	
	@SuppressWarnings("deprecation")
	public static void sendNotification(Context ctx, int notificationId, int titleResourceId, String contenttext ,int userId, long tripId) {
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(ctx.getResources().getString(titleResourceId))
		        .setContentText(contenttext)
		        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.WHITE, 3000, 3000);
		
		
		Intent notificationIntent = new Intent(ctx, MainActivity.class);
		// SINGLE_TOP delivers the tap to a MainActivity already on top instead of stacking a new
		// instance.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra(KEY_NOTIFICATION, notificationId);
		
		// A negative id leaves the extra out entirely, so the receiver sees it as missing rather
		// than as -1.
		if (userId > -1){
			notificationIntent.putExtra(KEY_NOTIFICATION_USER_ID, userId);
		}		
		if (tripId > -1){
			notificationIntent.putExtra(KEY_NOTIFICATION_TRIP_ID, tripId);
		}
		// Extras alone do not make PendingIntents distinct, so notificationId serves as the
		// request code to keep each notification's intent separate. FLAG_UPDATE_CURRENT writes
		// this call's extras into an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		// Posting with an id that is already shown replaces that notification; the deprecated
		// getNotification call is why the method suppresses deprecation warnings.
		mNotificationManager.notify(notificationId, mBuilder.getNotification());
		
	}
	
	
	public static void sendNotification(Context ctx, int notificationId, int titleResourceId, String contenttext ,int userId) {
		// Passes -1 as the trip id, so no trip extra is attached.
		sendNotification(ctx, notificationId, titleResourceId, contenttext ,userId, -1);
	}
	
	
	public static void removeNotification(Context ctx, int notificationId){
		
		Debugger.debug("stop_automatic", "QUITAMOS NOTIFICACION --> " + notificationId);
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
		mNotificationManager.cancel(notificationId);
	}
	
	public static void showAlertError(final Context ctx, final int error_int, int positive_button){
		// The title comes from the error_int resource, and the only button just dismisses the
		// dialog.
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx).setTitle(error_int).setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
            }
		});
		adb.show();
	}


	public static void showDialogMessage(final Context ctx, final int title, final int message, final int textPositiveButton, DialogInterface.OnClickListener listenerPositive) {
        showDialogMessage(ctx, title, message, textPositiveButton, NO_VALUE, listenerPositive, null);
    }

    public static void showDialogMessage(final Context ctx, final int title, final int message, final int textPositiveButton, final int textNegativeButton, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

        // A title is set only for ids greater than NO_VALUE. The five-argument overload also
        // passes NO_VALUE for the negative button, so that button and its null listener are
        // skipped.
        if (title > NO_VALUE) {
            alert.setTitle(title);
        }
        alert.setMessage(message);
        alert.setPositiveButton(textPositiveButton, listenerPositive);

        if (textNegativeButton > NO_VALUE) {
            alert.setNegativeButton(textNegativeButton, listenerNegative);
        }

        // The dialog is shown only for an Activity context, posted to its UI thread so callers on
        // other threads can use it; any other context shows nothing.
        if(ctx instanceof Activity) {
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.show();
                }
            });
        }
    }

	
	/**
	 * Notification.Builder.build and addAction need API 16, hence the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void sendButtonsNotification(Context ctx, int notificationId, int titleResourceId, String contenttext){
		
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		
		// DISABLE START INTENT
		
		Intent notificationDisableStartIntent = new Intent(ctx, MainActivity.class);
		notificationDisableStartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The yes action uses the fixed value 98765 as both extra and request code. This keeps it
		// a separate PendingIntent from contentIntent, so the two taps arrive with different
		// KEY_NOTIFICATION values.
		notificationDisableStartIntent.putExtra(KEY_NOTIFICATION, 98765);
		
		PendingIntent disableStartIntent = PendingIntent.getActivity(ctx, 98765, notificationDisableStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		

		// RESPONSE NOTIFICATION
		 
		Intent notificationIntent = new Intent(ctx, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra(KEY_NOTIFICATION, notificationId);

		
		// The notification body and the no action share this intent, so both deliver
		// notificationId.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		

		// DECLARE THE NOTIFICATION
		Notification notification = new Notification.Builder(ctx)
		        .setContentTitle(ctx.getResources().getString(titleResourceId))
		        .setContentText(contenttext)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.WHITE, 3000, 3000)
		        .setContentIntent(contentIntent)
		        .setAutoCancel(false)
		        .setPriority(MAX_PRIORITY)
		        .addAction(android.R.color.transparent, ctx.getResources().getString(R.string.general_yes_uppercase), disableStartIntent)
		        .addAction(android.R.color.transparent, ctx.getResources().getString(R.string.general_no_uppercase), contentIntent)
		        .build();
		 
		// Because setAutoCancel(false) is set above, a tap does not dismiss this notification;
		// removeNotification(ctx, notificationId) clears it.
		notificationManager.notify(notificationId, notification);
	}

	
	/**
	 * Builds the notification for the foreground service.
	 */
	public static void buildNotification(Service service) {
		final PackageManager pm = service.getPackageManager();
		// Uses the package's launcher intent rather than naming MainActivity. CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance and drops any activities above it.
		final Intent startIntent = pm.getLaunchIntentForPackage(service.getApplicationContext().getPackageName());
		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startIntent.putExtra(EXTRA_FROM_SERVICE, true);
		//Make sure this is unique, if not the extra might be replaced
		startIntent.putExtra(KEY_NOTIFICATION, 2);
		final PendingIntent pendingIntent = PendingIntent.getActivity(service, 2, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Notification note = new NotificationCompat.Builder(service)
		.setContentTitle(service.getString(R.string.app_name))
		.setContentText(service.getString(R.string.session_started_alert_body))         
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentIntent(pendingIntent)
		.setWhen(System.currentTimeMillis())
		.build();
		
		// The notification stays visible for as long as the service remains in the foreground.
		service.startForeground(1337, note);
	}

	/*
	 * Removes the service notification.
	 */
	public static void removeNotification() {
		// Cancels notification id 1337 through the application context. Any failure is only printed.
		try {
			final NotificationManager notificationManager = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1337);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

}
