package com.dalnetix.dil.tex.sdk.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the SDK services. They are only started, never bound: each start intent carrying an
 * action, as sent by ServiceMessager, is passed on to handleAction on the main thread.
 */
public abstract class AxaService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A restart by the system (null intent) or a plain start carries no action.
		if (intent != null && intent.getAction() != null) {
			handleAction(intent.getAction(), intent.getExtras());
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Handles one action sent to the service.
	 * @param action the action of the start intent
	 * @param extras the extras of the start intent, null when the action was sent without any
	 */
	protected abstract void handleAction(String action, Bundle extras);
}
