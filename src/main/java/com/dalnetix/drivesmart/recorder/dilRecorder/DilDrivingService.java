/*
 * Runs driving recording as an Android service. On start it posts a notification and tells the
 * shared DriveRecorderEventRefinement singleton to start driving. Bound clients reach the service
 * through DrivingServiceBinder and start, stop, pause, resume or query that same recorder. Static
 * flags hold the running state, so it is shared across instances.
 */
package com.dalnetix.drivesmart.recorder.dilRecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.dalnetix.drivesmart.recorder.DriveRecorderEventRefinement;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsNotification;

import java.io.Serializable;

public class DilDrivingService extends Service implements Serializable {

    private static final String TAG = "DilDrivingService";

    /**
     * These flags are static, so they outlive the instance. onStartCommand and onDestroy set
     * isServiceActive, isPrepared is only read here, and isRecording is not touched in this class.
     */
    public static boolean isServiceActive = false;
    public static boolean isRecording = false;
    public static boolean isPrepared = false;

    //region event rec
    private DriveRecorderEventRefinement driveRecorderEventRefinement;

    //region Service foundamentals
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debugger.debug(TAG, "Driving service starting");

        // Getting driving events recorder
        driveRecorderEventRefinement = DriveRecorderEventRefinement.getInstance();

        // The start steps run when the service is not marked active or isPrepared is false. A
        // repeated start with both true only refreshes the recorder reference, without a second
        // notification or a restart.
        if (!isServiceActive || !isPrepared) {
            isServiceActive = true;
            UtilsNotification.buildNotification(this);
            startDriving();
        }
        // START_STICKY asks Android to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Debugger.debug(TAG, "Driving service stopping");
        // Clearing the flag lets the next onStartCommand run the start steps again; the recorder
        // itself is not stopped here.
        isServiceActive = false;
        stopForeground(true);
        UtilsNotification.removeNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    //endregion

    private final IBinder binder = new DrivingServiceBinder();

    /**
     * A bound client in the same process casts the IBinder from onBind and calls getService to
     * reach this instance's driving methods.
     */
    public class DrivingServiceBinder extends Binder {
        public DilDrivingService getService() {
            return DilDrivingService.this;
        }
    }

    public void setListener(DriveRecorder.DriveRecorderListener driveRecorderListener) {
        getDriveRecorderEventRefinement().setListener(driveRecorderListener);
    }


    //region Driving methods to use for Activitys

    /** Starts the driving **/
    public void startDriving() {
        getDriveRecorderEventRefinement().startDriving();
    }

    /** Ends the driving **/
    public void stopDriving() {
        getDriveRecorderEventRefinement().stopDriving();
    }

    /** Pauses the running driving **/
    public void pause() {
        getDriveRecorderEventRefinement().pause();
    }

    /** Continues the paused driving **/
    public void resume() {
        getDriveRecorderEventRefinement().resume();
    }

    /** Forces the end of a driving  **/
    public void forceStopDriving(int cause) {
        getDriveRecorderEventRefinement().forceStop(cause);
    }

    /** Gets drive recorder state **/
    public DriveRecorder.RecorderStatus getStatus(){
        return getDriveRecorderEventRefinement().getStatus();
    }

    /** Gets drive recorder time **/
    public long getTime(){
        return getDriveRecorderEventRefinement().getDurationTime();
    }

    /** Gets drive recorder distance **/
    public double getDistance(){
        return getDriveRecorderEventRefinement().getDistance();
    }

    /**
     * Fetches the singleton lazily, so binder calls made before onStartCommand has run still reach
     * the recorder.
     */
    private DriveRecorderEventRefinement getDriveRecorderEventRefinement() {
        if (driveRecorderEventRefinement == null) {
            driveRecorderEventRefinement = DriveRecorderEventRefinement.getInstance();
        }
        return driveRecorderEventRefinement;
    }
    //endregion
}
