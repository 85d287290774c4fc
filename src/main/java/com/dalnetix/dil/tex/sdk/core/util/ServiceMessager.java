package com.dalnetix.dil.tex.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Delivers actions to the SDK services. Each action starts the service if needed and reaches its
 * handleAction with the given extras.
 */
public class ServiceMessager {

	/**
	 * @param context the context used to start the service
	 * @param clazz the service class, such as CollectorService or UploaderService
	 * @param action the action name
	 * @param bundle the extras of the action, or null for none
	 */
	public static void sendActionToService(Context context, Class clazz, String action, Bundle bundle) {
		Intent intent = new Intent(context, clazz);
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startService(intent);
	}
}
