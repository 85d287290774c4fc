/*
 * Registers the device with GCM off the main thread and, once done, passes a non-empty
 * registration id to GCMManager.sendDeviceId on the main thread. Registration is only attempted
 * when the google_project_number resource is non-empty; otherwise, or on IOException, regid stays
 * empty and nothing is sent.
 */
package com.dalnetix.drivesmart.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class RegisterIdTask extends AsyncTask<Void, Void, String>{
	
	private static final String TAG = "RegisterIdTask";
	/**
	 * Starts empty so a skipped or failed registration returns "" and onPostExecute sends nothing.
	 */
	private String regid = "";
	private Context context;
	private GoogleCloudMessaging gcm;
	
	public RegisterIdTask(Context c, GoogleCloudMessaging g){
		super();
		//Inyectamos el contexto para poder acceder al gcm.
		context = c;
		gcm = g;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			String project_number = context.getResources().getString(R.string.google_project_number);
			if(project_number!=null && !project_number.isEmpty()){
				if (gcm!=null){
					
					Debugger.debug("gcm", "registering project number: "+project_number+" --> "+context.getResources().getString(R.string.app_id));
					
					// A blocking network call, which is why it runs in doInBackground; an
					// IOException jumps to the catch and skips the success log.
					regid = gcm.register(
							"YOUR_GCM_SENDER_ID_1", 
							"YOUR_GCM_SENDER_ID_2",
							"YOUR_GCM_SENDER_ID_3");
					
				}
			}
			String msg = "Device registered, registration ID=" + regid;
			Debugger.debug(TAG, msg);
		} catch (IOException ex) {
			String s = "Error :" + ex.getMessage();
			Debugger.debug(TAG, s);
		}
		return regid;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!regid.isEmpty()){
			//Registramos el ID del portal
			GCMManager.sendDeviceId(result);
		}
		
	}
	

}
