package com.dalnetix.drivesmart.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receiver que recibe el Push de GCM.<br>
 * Each push intent is handed to {@link GCMIntentService} while a wake lock is held; the service
 * releases it through completeWakefulIntent when it has handled the intent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * Named as text so that the manifest can declare this receiver before the service class builds.
	 */
	private static final String SERVICE_CLASS_NAME = "com.dalnetix.drivesmart.gcm.GCMIntentService";

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), SERVICE_CLASS_NAME);
		startWakefulService(context, intent.setComponent(service));
		setResultCode(Activity.RESULT_OK);
	}
}
