/*
 * Coordinates the recording service and automatic trip start from one shared instance. Auto-start
 * arms detection through DilManager and registers this object as its tracking listener;
 * didStartTracking then disarms detection and starts and binds DilDrivingService.
 * onServiceConnected stores the bound service, hands it the current session listener and attaches
 * a battery receiver. stopService unbinds and stops the service and, when the app is in the
 * background, notifies the user and rearms auto-start.
 */
package com.dalnetix.drivesmart.recorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalnetix.dil.tex.sdk.automode.AutoMode;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.battery.BatteryManager;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.MainManager;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsNotification;

public class RecorderManager implements ServiceConnection, AutoMode.TrackingListener{

    private static final String TAG = "RecorderManager";
    private static RecorderManager instance;


    private DilDrivingService drivingService;

    private BatteryManager batteryManager;

    private Intent intentBind;

    private final Context context = Application.getContext();

    private DriveRecorder.DriveRecorderListener sessionListener;

    /**
     * Lazily creates the one instance. The Context comes from Application, so callers supply none.
     */
    public static RecorderManager getRecorderManager(){

        if (instance == null) {
            instance = new RecorderManager();
        }
        return instance;
    }

    /**
     * Auto-start is armed only while the app is in the background, nothing is recording, and the
     * preference is on for a logged-in user. Any other combination disarms it, so calling this
     * after each state change keeps detection in step.
     */
    public void updateStartAutomatically(){
        Debugger.debug(TAG, "** CHECKING START AUTOMATIC **");
        Debugger.debug(TAG, "MainActivity.isApplicationActive --> " +MainActivity.isApplicationActive);
        Debugger.debug(TAG, "DilDrivingService.isRecording --> "+ DilDrivingService.isRecording);
        Debugger.debug(TAG, "isAutoStartEnabled() --> "+ isAutoStartEnabled());
        Debugger.debug(TAG, "---------------------------------------------------------------------------");
        if (!MainActivity.isApplicationActive && !DilDrivingService.isRecording && isAutoStartEnabled()) {
            enableAutoStart();
        } else {
            disableAutoStart();
        }
    }

    public void startService(){
        try{
            // Detection is disarmed first so that no second start arrives during a trip.
            // startService keeps the service running apart from this binding, and bindService
            // delivers the instance to onServiceConnected.
            disableAutoStart();
            Debugger.debug(TAG, "**** DESHABILITAMOS AUTOSTART Y ARRANCAMOS SERVICIO ****");
            context.startService(getIntentBind());
            context.bindService(getIntentBind(), this, Context.BIND_AUTO_CREATE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void registerService(){
        // Rebinds only to a service that is already recording, to get its instance and listener
        // hookup back.
        if(DilDrivingService.isRecording) {
            Debugger.debug(TAG, "**** REGISTRAMOS SERVICIO ****");
            context.bindService(getIntentBind(), this, Context.BIND_AUTO_CREATE);
        }
    }

    public void stopDriving(){
        // Does nothing while no service is bound.
        if(drivingService!=null){
            drivingService.stopDriving();
        }
    }

    public void stopService(){
        try{
            Debugger.debug(TAG, "**** PARAMOS SERVICIO ****");
            UtilsFile.addTextToFinishTripProcessLogFile("** RecorderManager - RECORDER SERVICE STOPPED **");
            try{
                // unbindService throws IllegalArgumentException when nothing is bound. It is
                // caught so the stop still proceeds.
                context.unbindService(this);
            }catch(IllegalArgumentException e){
                e.printStackTrace();
            }
            // The notification is removed by the block below in every case.
            if(drivingService!=null){
                // A bound instance stops itself. Without one, the service is stopped through the
                // cached intent.
                drivingService.stopSelf();
            }else{
                context.stopService(getIntentBind());
            }
            // The stopped-session notification and the auto-start rearm happen only in the
            // background; in the foreground the case is only logged.
            if (!MainActivity.isApplicationActive) {
                UtilsNotification.sendNotification(Application.getContext(), 9, R.string.app_name,
                        Application.getContext().getResources().getString(R.string.session_stopped_alert_body), -1);

                if(isAutoStartEnabled()){
                    enableAutoStart();
                }
            } else {
                UtilsFile.addTextToFinishTripProcessLogFile("-- RecorderManager - Application active, NOT showing notification");
            }
            MainManager.getInstance(Application.getContext()).finishDetection();
        }catch(Exception e){
            UtilsNotification.removeNotification();
            e.printStackTrace();
        }

        try{
            UtilsNotification.removeNotification();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Debugger.debug(TAG, "--- ON SERVICE CONNECTED ---");
        // The binder is cast to DilDrivingService.DrivingServiceBinder, so only this service's
        // binder is expected here.
        drivingService = ((DilDrivingService.DrivingServiceBinder)service).getService();
        if(drivingService!=null){
            Debugger.debug(TAG, "Seteamos drivingService Listener!!");
            drivingService.setListener(sessionListener);
            // The battery receiver reports whether automatic start can run once it holds the
            // service; it is registered once and keeps the service after the trip stops.
            if (batteryManager == null) {
                batteryManager = new BatteryManager();
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
                filter.addAction(Intent.ACTION_BATTERY_OKAY);
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                context.registerReceiver(batteryManager, filter);
            }
            batteryManager.setService(drivingService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Debugger.debug(TAG, "--- ON SERVICE DISCONNECTED ---");
        drivingService.stopSelf();
        drivingService = null;
        UtilsNotification.removeNotification();
    }

    public boolean isAutoStartEnabled(){
        // Needs both the stored preference and a logged-in user, so logging out turns auto-start
        // off without changing the preference.
        return DrivingServicePreferences.getInstance(context).isAutoStartEnabled() && LoginManager.isUserLogged();
    }

    public boolean isAutoStopEnabled(){
        return DrivingServicePreferences.getInstance(context).isAutoStopEnabled() && LoginManager.isUserLogged();
    }

    public Intent getIntentBind(){

        // Cached so that start, bind and stop all use the same Intent.
        if(intentBind==null) {
            Debugger.debug(TAG, "getIntentBind ");
            intentBind = new Intent(context, DilDrivingService.class);
        }

        return intentBind;
    }

    public void setDrivingRecorderListener(DriveRecorder.DriveRecorderListener sessionListener){
        Debugger.debug(TAG, "Actualizamos Listener en RecorderManager ");
        // Stored so that a service connecting later gets it in onServiceConnected. An already
        // bound service gets it at once.
        this.sessionListener = sessionListener;
        if(drivingService!=null){
            drivingService.setListener(sessionListener);
        }
    }

    public DilDrivingService getDrivingService()
    {
        return drivingService;
    }

    public void enableAutoStart() {

        // Arms detection only for a logged-in user. Otherwise nothing changes.
        if(LoginManager.isUserLogged()){
            DilManager.getDilManager(context).startDetection();
            registerDilAutostart();
        }
    }

    public void registerDilAutostart() {
        DilManager.getDilManager(context).registerListener(this);
    }

    public void disableAutoStart() {
        // Runs whether or not a user is logged in.
        DilManager.getDilManager(context).stopDetection();
        DilManager.getDilManager(context).unRegisterListener(this);
    }

    public void enableAutoStop() {
        if(LoginManager.isUserLogged()){
            // The preference changes only for a logged-in user; otherwise the call is ignored.
            DrivingServicePreferences.getInstance(context).enableAutoStop(true);
        }
    }

    public void disableAutoStop() {
        if(LoginManager.isUserLogged()){
            DrivingServicePreferences.getInstance(context).enableAutoStop(false);
        }
    }

    public void setAutoStop(boolean autoStop)
    {
        if(autoStop)
        {
            enableAutoStop();
        }
        else
        {
            disableAutoStop();
        }
    }

    public void forceStopDriving(int reason){
        // Does nothing without a bound service. The reason is passed through unchanged.
        if(drivingService!=null){
            drivingService.forceStopDriving(reason);
        }
    }

    @Override
    public void didStartTracking() {
        Debugger.debug("DIL", "** CAN START!! **");
        // Detection is stopped and this listener removed before starting, so one detection leads
        // to one trip start.
        DilManager.getDilManager(context).stopDetection();
        DilManager.getDilManager(context).unRegisterListener(this);
        UtilsFile.addTextToFinishTripProcessLogFile("** AUTOSTART detected: BEGIN TRIP **");
        startService();
    }

    @Override
    public void didStopTracking() {
        // Only logs. Nothing is stopped from here.
        Debugger.debug("DIL", "** CAN STOP!! **");
    }
}
