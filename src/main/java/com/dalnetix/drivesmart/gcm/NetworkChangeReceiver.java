package com.dalnetix.drivesmart.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsNetwork;

/**
 * Receiver que recibe eventos de cambio de conectividad.
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private OnConnectionChanged listener;

	/*
	 * (non-Javadoc) {@inheritDoc}
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Exceptions are printed and dropped, so a failing listener or login check cannot crash
		// the receiver.
		try {
			if(UtilsNetwork.isConnected(context)){
				Application.getConnectionListener().onConnectionChanged(true);
				//Si el usuario está logado volvemos a registrarlo.
				if (LoginManager.isUserLogged()){
					Debugger.debug("networkStatus", "Cambio de red detectado - HAY RED");
					// Re-registers on every reconnect while logged in; the device id is resent
					// only when registration returns one.
					GCMManager.registerId(context);
				}
			} else {
				Application.getConnectionListener().onConnectionChanged(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interfaz que notificará sobre el cambio de conectividad.
	 *
	 */
	public interface OnConnectionChanged {

		/**
		 * Método que será invocado cuando se produzca un cambio de conectividad.
		 * 
		 * @param connected
		 */
		void onConnectionChanged(boolean connected);
	}


}
