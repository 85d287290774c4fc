package com.dalnetix.drivesmart.gcm;

import android.content.Context;

import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

/**
 * Clase para la gestión del GCM
 *
 */
public class GCMManager implements WebServiceRequest.WebServicesCallback {

	private static final String TAG = "GCMManager";
	/**
	 * Static, so sendDeviceId reports to whichever instance last called setCallback; before that
	 * it is null.
	 */
	private static WebServiceRequest.WebServicesCallback callback;


	/**
	 * Obtenemos el id del Push de GCM
	 * y hacemos las comprobaciones pertinentes
	 */
	public static void registerId(Context c) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
		// Registration runs in an AsyncTask because the GCM register call blocks on the network.
		RegisterIdTask task = new RegisterIdTask(c, gcm);
		task.execute();
	}

	/**
	 * Enviar el deviceId al servidor
	 */
	public static void sendDeviceId(String deviceId) { 

		Debugger.debug(TAG, "seteamos deviceId --> "+deviceId);

		WebServices.updateDeviceData(
				deviceId, 
				callback);

	}

	/**
	 * Retorno del push de GCM.
	 */
	public interface GCMCallback{
		void onGcmReceived(); 

	}

	// GETTERS AND SETTERS

	public WebServiceRequest.WebServicesCallback getCallback() {
		return callback;
	}

	/**
	 * Seteamos el callback a nosotros mismos.
	 */
	public void setCallback() {
		// Makes this instance the receiver for every later static sendDeviceId call.
		GCMManager.callback = this;
	}



	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
		Debugger.debug(TAG, "Ha respondido el servidor. Si hay error, es: "+error);

	}

}
