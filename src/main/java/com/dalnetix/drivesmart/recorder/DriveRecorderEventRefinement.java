/*
 * Records a driving trip from the accelerometer, the orientation sensor and PathTracker callbacks,
 * and detects, scores and stores turning and speed events. startDriving runs prepare if needed,
 * then startCalibrating registers the sensors after one second and calls startRecording after two.
 * startRecording creates the Trip and the DataSeries and starts historyRunnable, which keeps
 * re-posting itself and checks for events. Sensor and location callbacks only add to the series
 * while DilDrivingService.isRecording is true. That flag, shared with other classes, is cleared by
 * stop and forceStop: stop either ends DIL tracking or scores and saves the trip, and forceStop
 * aborts it.
 */
package com.dalnetix.drivesmart.recorder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.recorder.eventRefinement.DataSeries;
import com.dalnetix.drivesmart.recorder.eventRefinement.DriveEvent;
import com.dalnetix.drivesmart.recorder.eventRefinement.DriveEventList;
import com.dalnetix.drivesmart.recorder.eventRefinement.HeadingData;
import com.dalnetix.drivesmart.recorder.eventRefinement.RefinementConfiguration;
import com.dalnetix.drivesmart.recorder.eventRefinement.ScoreThresholds;
import com.dalnetix.drivesmart.recorder.eventRefinement.Scores;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class DriveRecorderEventRefinement implements SensorEventListener, PathTracker.PathTrackerListener{

	private static final String TAG = "DriveRecorderEventRefinement";
	// ----------------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------------
	private static final float ACCELERATION_LIMIT_T =  0.7f * 9.80665f;		// 0.7 g Limite para evento fuerte en curva.
	/**
	 * Braking, lateral and acceleration limits in m/s², used in getWarningTypeFromEvent to scale
	 * each component to a fraction of its limit; for example 0.75 × 9.80665 ≈ 7.35 m/s² for
	 * braking.
	 */
	private static final float ACCELERATION_LIMIT_B =  0.75f * 9.80665f;	// 0.75 g Limite para evento fuerte en frenado.
	private static final float ACCELERATION_LIMIT_A =  0.6f * 9.80665f;		// 0.6 g Limite para evento fuerte en aceleración.
	
	// ----------------------------------------------------------------------------
	// System
	// ----------------------------------------------------------------------------
	private PathTracker pathTracker;
	/**
	 * Created again on each pathTrackerStopCountDownBegin and cancelled by
	 * pathTrackerStopCountDownReset.
	 */
	private CountDownTimer countdownTimer;
	private Context context = null;
	
	// ----------------------------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------------------------
	private DriveRecorder.DriveRecorderListener listener;
	
	// ----------------------------------------------------------------------------
	// Sensor control attributes
	// ----------------------------------------------------------------------------
	private boolean paused;
	/**
	 * calibrating is true only between startCalibrating and startRecording; with paused, prepared
	 * and DilDrivingService.isRecording it decides getStatus. startMillis is moved forward by
	 * resume, so durations leave out paused time, and progress holds the stop countdown value.
	 */
	private boolean calibrating;
	private boolean prepared;
	private long startMillis;
	private long pauseMillis;
	private int progress;
	private Trip trip;
	
	// ----------------------------------------------------------------------------
	// Sensor attributes
	// ----------------------------------------------------------------------------
	private Location _location;
	/**
	 * Overwritten with the cumulative distance reported by PathTracker, and divided by 1000 before
	 * global scoring in stop.
	 */
	private float _distance;
	private double speed;
	private double longitude;
	private double latitude;
	
	// ----------------------------------------------------------------------------
	// Drive attributes
	// ----------------------------------------------------------------------------
	private EventTracker eventTraker;
	/**
	 * An open turning or speed event, or null when none is in progress; each flag is set in the
	 * same call that opens its event and cleared when the event closes. The max-force fields keep
	 * the largest delayed force seen while the event is open.
	 */
	private DriveEvent driveTurningEvent = null;
	private DriveEvent driveSpeedEvent = null;
	private Double maxTurnForce;
	private Double maxSpeedForce;
	private Boolean flagTurn = false;
	private Boolean flagSpeed = false;
	private Scores scores;
	private ScoreThresholds scoreThresholds;
	private DecimalFormat df = new DecimalFormat("#");
	/**
	 * events feeds calcGlobalScore at stop, while driveEventList supplies the time-difference
	 * check in manageEvent; firstEvent makes manageEvent drop the first event that passes that
	 * check.
	 */
	private ArrayList<DriveEvent> events;
	private DataSeries dataSeries = null;
	private DriveEventList driveEventList = null;
	private DataLogger dataLogger;
	private boolean firstEvent = true;
	private boolean beginAutomatic = false;
	
	// ----------------------------------------------------------------------------
	// Analysis attributes
	// ----------------------------------------------------------------------------
	private int timeThreshold = RefinementConfiguration.EVENT_TIME_THRESHOLD;
	/**
	 * The multiplier goes through intValue, so any fractional part of the configured value is
	 * dropped before it becomes a float.
	 */
	private float forceMultiplier = RefinementConfiguration.EVENT_FORCE_MULTIPLIER.intValue();
	private int turningThreshold = RefinementConfiguration.TURNING_DEGREE_THRESHOLD;
	private int speedThreshold = RefinementConfiguration.SPEED_DIFFERENCE_THRESHOLD;

	/**For the low impacts and not detected events*/
	private int movThreshold = RefinementConfiguration.FREE_MOVEMENT_THRESHOLD;
	
	// ----------------------------------------------------------------------------
	// Sensores (acelerómetro y orientación)
	// ----------------------------------------------------------------------------
	private SensorManager mSensorManager;
	/**
	 * Filter state for manageAccelerometerChange; the two raw magnitudes start at standard
	 * gravity, so a device at rest gives a first delta near zero.
	 */
	private Sensor mCompass;
	private Sensor mAccelerometer;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	
	private Handler timerHandler;
	private Handler calibrationHandler;
	
	/**
	 * Created on the first getInstance call and returned unchanged on later calls.
	 */
	private static DriveRecorderEventRefinement instance;
	public static DriveRecorderEventRefinement getInstance(){
		if(instance==null){
			instance = new DriveRecorderEventRefinement();
			return (instance);
		}else{
			return (instance);
		}
	}
	
	/**
	 * Uses the application context, so the sensor manager does not depend on any activity being
	 * alive.
	 */
	public DriveRecorderEventRefinement(){
			
		// Get a reference to a SensorManager
		context= Application.getContext();
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		mAccel=0.00f; 
		mAccelCurrent = 9.80665f; 
		mAccelLast = 9.80665f;
	}
	
	
	/**
	 * Clears the pause and calibration flags and succeeds only when location services are on, in
	 * which case it fetches the PathTracker. Otherwise it asks the listener to request enabling
	 * them; if no listener is set yet, it makes that call after 3 seconds using whatever listener
	 * is set by then.
	 */
	public boolean prepare() {
		paused = false;
		calibrating = false;
		
		prepared = UtilsAlgorithm.checkLocationServicesEnabled();
		if (prepared) 
			pathTracker = PathTracker.getInstance();//Para lanzar el GPS y empezar a calcular la velocidad
		else{
			if (listener != null){
				listener.drivingRecorderRequestsEnableLocationServices();
			}else{
				Debugger.debug(TAG, "WARNING: listener not Setted we have to wait");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listener.drivingRecorderRequestsEnableLocationServices();
					}
				}, 3000L);
			}
		}
		
		return prepared;
	}

	/**
	 * Method to initialize and get calculated the speed values for start TRIP if it is necessary
	 (Also checking if the location services are enabled)
	 */
	public void lookForSpeed(){
		// Short-circuit evaluation means prepare runs only when the recorder is not already
		// prepared.
		if (prepared || prepare()) {
			startDetectingSpeeds();
		}
	}

	/**
	 * Method to start the path tracker in speed detection mode
	 */
	private void startDetectingSpeeds(){
		// Passing true starts the tracker in speed-detection mode, which can later call
		// pathTrackerMinSpeedDetected to start a trip automatically.
		pathTracker.start(this, true);
	}
	
	/**
	 * Method to start the trip 
	 */
	
	public void startDriving(){
		// The prepared check has the same short-circuit as lookForSpeed; location restarts right
		// away while recording waits for the calibration delays.
		Debugger.debug(TAG, "DriveRecorder started");
		if (prepared || prepare()) {
			DilDrivingService.isPrepared=true;
			startCalibrating();
			restartLocation();//arranca el proceso de localización
		}
	}
	
	
	/**
	 * Both delayed runnables go on the same handler, so cancel removes them together with
	 * removeCallbacksAndMessages(null). Sensors start at 1 s but isRecording stays false until 2
	 * s, so readings in between are dropped by onSensorChanged.
	 */
	private void startCalibrating() {

		Debugger.debug(TAG, "startCalibrating ---> true");
		calibrating = true;
		DilDrivingService.isRecording = false;
		
		if (listener != null) 
			listener.drivingRecorderStartedCalibrating();
		
		if(calibrationHandler == null)
			calibrationHandler = new Handler();
		calibrationHandler.postDelayed(new Runnable() {					
			@Override
			public void run() {
				mSensorManager.registerListener(DriveRecorderEventRefinement.this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				mSensorManager.registerListener(DriveRecorderEventRefinement.this, mCompass, SensorManager.SENSOR_DELAY_NORMAL);			
			}
		}, 1000L);
		
		//Introducimos un retardo antes de empezar a grabar
				calibrationHandler.postDelayed(new Runnable() {					
					// startRecording runs one second after the sensors were registered.
					@Override
					public void run() {
						startRecording();			
					}
				}, 2000L);
	}
	
	private void startRecording() {
		calibrating = false;
		DilDrivingService.isRecording = true;
		// A tracker already running in speed-detection mode is kept; otherwise it is started here
		// in normal mode.
		firstEvent =true;

		// En caso de que el pathtracker no esté iniciado empezaremos aqui
		if(!pathTracker.isStarted()){
			pathTracker.start(this, false);
		}
		trip = new Trip();
		
		Date date = new Date();
		// With an invalid date, the trip has no start date, none of the series or trackers are
		// created, and forceStop(0) reports it and cancels.
		if(isValidDate(date)){
			trip.setStartDate(new Date());
			DilManager dilManager = DilManager.getDilManager(context);
			dilManager.startTracking(trip);
	        
		    events = new ArrayList<DriveEvent>();
		    scores = new Scores();
			scoreThresholds = new ScoreThresholds();
			// Duration is measured from here, not from startDriving, so calibration time is not
			// counted.
			startMillis = System.currentTimeMillis();
			eventTraker = new EventTracker();
			dataLogger = new DataLogger(trip);
			dataSeries = new DataSeries();
			driveEventList = new DriveEventList();

			//DATA Series
			// Handler que ejecuta periódicamente historyRunnable
			timerHandler = new Handler();
		    // A delay of 0 runs the first history update at once; the runnable then re-posts
		    // itself.
		    timerHandler.postDelayed(historyRunnable, 0);
		
			_distance = 0f;
			speed = 0f;
			if(listener != null)
				listener.drivingRecorderStartedRecording();	
		}else{
			// Reason 0 calls listener.invalidDateOfTrip directly, so a listener must be set here.
			forceStop(0);
		}
		
		UtilsAlgorithm.checkTrip(_location);
	}
	
	/**
	 * Same path as stop; it also runs when PathTracker reports no position change.
	 */
	public void stopDriving(){
		Debugger.debug(TAG, "stopDriving ALGORITHM");
		
  	    stop();		

	}
	
	/**
	 * Both location methods do nothing until a prepare call has obtained the tracker.
	 */
	public void pauseLocation(){
		if(pathTracker != null)
			pathTracker.stopLocation();
	}
	
	
	public void restartLocation(){
		if(pathTracker != null)
			pathTracker.startLocation();
	}
	/**
	 * Stop the trip
	 * */
	public void forceStop(int reason) {
		
		// Reason 0 is an invalid date, 1 a detected mock location and 2 a plain cancel; any other
		// value only cancels and leaves isCanceled false.
		boolean isCanceled = false;
		
		switch(reason){
		case 0:
			listener.invalidDateOfTrip();
			break;
		case 1:
			// In the background the user is told through a notification; in the foreground the
			// listener is told. Both mark the trip as cancelled.
			if(!MainActivity.isApplicationActive){
				UtilsNotification.sendNotification(context, 11, R.string.app_name,
						context.getResources().getString(R.string.error_security_mock_locations_enabled), -1);
				isCanceled = true;
			}else{
				listener.mockLocationDetected();
				isCanceled = true;
			}
			break;
			
		case 2:
			isCanceled = true;
			break;
		}
		
		// Stops sensors, tracker and runnables before tracking ends, so no more samples arrive.
		cancel();
		
		DilManager dilManager = DilManager.getDilManager(context);
		DilDrivingService.isRecording = false;
		// Unlike stop, this passes false and the cancel flag to stopTracking, and never computes
		// scores or saves through FinishTripProcess.
		if (dilManager.isDilEnabled()) {
			dilManager.stopTracking(getDurationTime(), _distance, false, isCanceled);
		}

	}
	
	
	/**
	 * Cancels first so no callbacks change data while the trip is finalised. Work happens only
	 * while isRecording is true, and the flag is cleared here, so a second call only cancels
	 * again.
	 */
	public void stop(){
		cancel();
		try{
			UtilsFile.addTextToFinishTripProcessLogFile("DriveRecorder - Finishing the trip");
			if(DilDrivingService.isRecording){
				long trip_duration = getDurationTime();

				DilManager dilManager = DilManager.getDilManager(context);
				DilDrivingService.isRecording = false;

				// With DIL enabled, tracking is handed to DilManager; otherwise the local scores
				// are computed and the trip is saved.
				if (dilManager.isDilEnabled()) {
					dilManager.stopTracking(getDurationTime(), _distance, true, false);
				} else {
					if (eventTraker != null && trip != null) {
						// Distance is divided by 1000 before it is passed with the collected
						// events to the global scorer.
						scores = eventTraker.calcGlobalScore(_distance / 1000, events);

						trip.setTotalDistance(_distance);
						trip.setEndDate(UtilsDate.dateToGmt(new Date()));
						trip.setScoreTurns(scores.getTurns().intValue());
						trip.setScoreBraking(scores.getBraking().intValue());
						trip.setScoreAcceleration(scores.getAcceleration().intValue());
						trip.setScoreGlobal(scores.getTotal().intValue());
						trip.setTime(trip_duration);

					}

					FinishTripProcess.getFinishTripInstance().saveTrip(trip);
				}			

				if (listener != null && MainActivity.isApplicationActive)
					listener.drivingRecorderFinishedRecording();
			}

		}catch(Exception e){
			// Errors are printed and written to the finish-trip log instead of being thrown to the
			// caller.
			e.printStackTrace();
			UtilsFile.addTextToFinishTripProcessLogFile("DriveRecorder Exception Finishing the trip: "+e);
		}
	}
	
	/**
	 * Needs the tracker from a successful prepare; the pause time is kept so resume can shift
	 * startMillis.
	 */
	public void pause(){
		pauseMillis = System.currentTimeMillis();
		paused = true;
		pathTracker.pause();
		if(listener != null)
			listener.drivingRecorderPausedRecording();
	}
	
	/**
	 * Unregisters every sensor this listener holds, stops the tracker, clears flags and pending
	 * runnables. isRecording is left alone; stop and forceStop clear it themselves. Exceptions are
	 * swallowed.
	 */
	public void cancel(){
		try {
			mSensorManager.unregisterListener(this);
			if(pathTracker != null){
				pathTracker.stop();		
			}
			paused = false;;
			prepared = false;
			calibrating = false;
			if(timerHandler != null)
				timerHandler.removeCallbacks(historyRunnable);
			if(calibrationHandler != null)
				calibrationHandler.removeCallbacksAndMessages(null);
			if(listener != null)
				listener.drivingRecorderCancelledRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shifts the start forward by the pause length: start 0, pause at 60000, resume at 90000 gives
	 * startMillis 30000, so at 120000 the duration reads 90000.
	 */
	public void resume(){
		startMillis += (System.currentTimeMillis() - pauseMillis);
		paused = false;
		pathTracker.resume();
		if(listener != null)
			listener.drivingRecorderResumedRecording();
	}
	
	public double getDistance(){
		return _distance;
	}
	
	/**
	 * Priority is paused, then recording, then calibrating, then prepared, then off.
	 */
	public DriveRecorder.RecorderStatus getStatus(){
		return paused ? DriveRecorder.RecorderStatus.RecorderStatusPaused : DilDrivingService.isRecording ? DriveRecorder.RecorderStatus.RecorderStatusRecording : calibrating ? DriveRecorder.RecorderStatus.RecorderStatusCalibrating : prepared ? DriveRecorder.RecorderStatus.RecorderStatusPrepared : DriveRecorder.RecorderStatus.RecorderStatusOff;
	}
	
	public void setListener(DriveRecorder.DriveRecorderListener listener){
		this.listener = listener;
	}
	
	/**
	 * Meaningful only after startRecording has set startMillis; before that startMillis is 0.
	 */
	public long getDurationTime(){
		return System.currentTimeMillis() - startMillis;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	

	/**
	 *Stores the acceleration and heading values in the data series while recording
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		// Readings that arrive during calibration or after stopping are ignored here.
		if(DilDrivingService.isRecording){
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				manageAccelerometerChange(event);
								
			}else if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){
				manageMagneticCompassChange(event);
			}			
		}
	}
	
	/**
	* Method to make the trip register the acceleration
	* @param event Accelerometer event detected
	* */
	public void manageAccelerometerChange(final SensorEvent event) {
        // Uses the magnitude of the raw 3-axis vector, so gravity is included and device
        // orientation does not matter.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        mAccelLast = mAccelCurrent;
        
        // Cálculo de la aceleración instantánea (modulo 3D).
        mAccelCurrent = (float) Math.sqrt((double) (x*x + y*y + z*z));
        // mAccel is a decaying sum of magnitude changes: each sample keeps 90% of the old value
        // and adds the new delta. At rest the deltas are near 0 and mAccel shrinks toward 0; a
        // jump from 9.81 to 12.81 adds 3.
        float delta = mAccelCurrent - mAccelLast;
        // Filtro más avanzado, para considerar antes esta nueva muestra y su
        // incidencia.
        mAccel = mAccel * 0.9f + delta;   
        
        // The force goes into the series as an absolute value. Circles are only requested when
        // |mAccel| exceeds 3 m/s², about 0.31 g.
        float total_force = mAccel*forceMultiplier;   
        /* Data Series */
        dataSeries.addNewAcc(
                Math.abs(total_force)
        );
        

        // Pongo el umbral en 3 por evitar muchas falsas alarmas
        if (Math.abs(mAccel) > 3) // 0,3g
            manageCircles(event, mAccel);
	}
	
	/**
	* Check if is necessary to show the circle in the screen
	* @param event Accelerometer event detected
	* @param force Level of force applied
	* */
	private void manageCircles(SensorEvent event, float force) {
		// The warning type may be null when no category wins in getWarningTypeFromEvent.
		if(listener != null)
			listener.drivingRecorderUpdatedMotionData(getWarningTypeFromEvent(event), force);
	}
	
	/**
	 * Maps the device axes to vehicle axes according to screen rotation, scales each component by
	 * its limit and picks the category.
	 */
	private DriveRecorder.WarningType getWarningTypeFromEvent(SensorEvent event){
		
        // Valores Acc.
        float x, y, z;
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
       
        Boolean forward = false;
        float valueT = 0, valueA1 = 0, valueA2 = 0;
		    
        // Each rotation maps a different device axis to lateral (valueT) and to the axial pair;
        // unknown rotations fall back to portrait. z decides forward in every case.
        switch (UtilsView.getCurrentRotation(context)){
        	case ORIENTATION_PORTRAIT: 
        	default: 
        		valueT = x;
        		valueA1 = y;
        		valueA2 = z;
        		forward = z >= 0;
        		break;
        		
        	// =============================================
           	case ORIENTATION_LANDSCAPE:		    		
           		valueT = 0 - y;
           		valueA1 = 0 - x;
           		valueA2 = z;
           		forward = z >= 0;
           		break;
           		
			case ORIENTATION_REVERSE_PORTRAIT:
				valueT = 0 - x;
	       		valueA1 = 0 - y;
	       		valueA2 = z;
	       		forward = z >= 0;
				break;
		
			case ORIENTATION_REVERSE_LANDSCAPE:
				valueT = y;
	       		valueA1 = x;
	       		valueA2 = z;
	       		forward = z >= 0;
				break;
        }  
       
		// Calculo fuerza axial.
		float valueA = (float) Math.sqrt(Math.pow(valueA1, 2) + Math.pow(valueA2, 2));
        // Axial force is the length of the two axial components, counted as acceleration when z ≥
        // 0 and as braking otherwise, so one of the two is always 0.
        valueT = Math.abs(valueT);
        
	   //Cálculo de fuerzas por eje normalizadas por su límite.
	   float aceleracion;
	   float frenada;
	   float lateral = valueT;
	   if (forward) {
		   frenada = 0;
		   aceleracion = valueA;
	   } else {
		   frenada = valueA;
		   aceleracion = 0;
	   }	
	   
	   // Each component becomes a fraction of its limit; for example x = 2 m/s² in portrait gives
	   // 2 / 6.86 ≈ 0.29.
	   lateral = lateral / ACCELERATION_LIMIT_T;    
       frenada = frenada / ACCELERATION_LIMIT_B;        
       aceleracion = aceleracion / ACCELERATION_LIMIT_A;
       
       // Turn wins whenever lateral reaches 0.23 of its limit (about 1.58 m/s²). Otherwise the
       // larger axial component wins, and the result can be null: portrait x=1, z=0.5 gives
       // lateral 0.146 and acceleration 0.085, so neither branch holds.
       DriveRecorder.WarningType warningType = null;
	       
	   // Selección de tipo de evento en base a mayor impulso relativo
       if (Math.abs(lateral) >= 0.23) {
           warningType = DriveRecorder.WarningType.WarningTypeTurn;
       } else if (Math.abs(frenada) >= Math.abs(lateral) && Math.abs(frenada) >= Math.abs(aceleracion)) {
           warningType = DriveRecorder.WarningType.WarningTypeBrake;
       } else if (Math.abs(aceleracion) >= Math.abs(lateral) && Math.abs(aceleracion) >= Math.abs(frenada)) {
           warningType = DriveRecorder.WarningType.WarningTypeAcceleration;
       }
       
	
		return warningType;
	}
	
	public void manageMagneticCompassChange(final SensorEvent event){
        /*Storing data series heading*/
		dataSeries.addNewHeading(new Double(Math.round(event.values[0])));
	}
	
	
	/**
	 * Called periodically from historyRunnable.
	 */
	public void checkEvents(){
		// No events are opened or closed while paused.
		if (DilDrivingService.isRecording && !paused){
			checkTurnEvent();
			checkSpeedEvent();
		}
	}
	
	/**
	 * Detects the beginning and the end of turning events
	 */
	
	public void checkTurnEvent(){
		// headIncr is the heading change over the delayed window, used to open and close the
		// event; lastIncrement is the latest single step, which is accumulated into the event.
		Double headIncr = dataSeries.getLastTimeDelayedHeadingIncrement(timeThreshold);
		Double currentMaxForce = dataSeries.getMaxTimeDelayedForce(timeThreshold);
		Double lastIncrement = dataSeries.getLastTimeDelayedHeadingIncrement();
		
		/*************************************************************/
		/**Look for the beginning of the turning event*/
		/*************************************************************/
		if(driveTurningEvent == null){
			// An event opens when the windowed heading change reaches turningThreshold in either
			// direction.
			if(!flagTurn){
				if(Math.abs(headIncr) >= turningThreshold){
					flagTurn = true;
				}
			}
		}
		// The start heading and location are taken when the event opens, together with the
		// windowed change as the first maximum.
		if(flagTurn && driveTurningEvent == null){
			driveTurningEvent = new DriveEvent();
			maxTurnForce = currentMaxForce;
				
			HeadingData startHeading = dataSeries.getLastTimeDelayedHeading();
			driveTurningEvent.setStartMeasure(startHeading.getHeading());
			
			driveTurningEvent.setMaxIncrement(headIncr);
			driveTurningEvent.setIncrement(lastIncrement);
			Location location = pathTracker.getLocation();
			driveTurningEvent.setStartLocation(location);

		}
		/*************************************************************/
		/**Look for the end of the turning event*/
		/*************************************************************/
		if(driveTurningEvent != null){
        	
		    /**
		     * With this we are saving all the increments heading that
		     * happens during the same direction of turning. Otherwise 
		     * after passed this values the index starts calculating 
		     * again the increments
		     **/
			driveTurningEvent.setIncrement(driveTurningEvent.getIncrement()+lastIncrement);
			
			/**
		     * The max increment will be maintained if the heading
		     * decrement in the correct driving sense
		     **/
		    if(Math.abs(lastIncrement)>Math.abs(driveTurningEvent.getMaxIncrement())){ 
		    	driveTurningEvent.setMaxIncrement(lastIncrement);
		    }
		    
		    // Intensity is the largest delayed force seen at any point while the event is open.
		    if (currentMaxForce > maxTurnForce){
		    	maxTurnForce = currentMaxForce;
		    }
	        
		    //Look for the end of the event
			if(flagTurn && Math.abs(headIncr) < turningThreshold/3){
				// Reached once the windowed change drops below turningThreshold/3, which is
				// integer division: a threshold of 20 closes below 6.
				Location location = pathTracker.getLocation();
				driveTurningEvent.setFinishLocation(location);
				/**The event time is the finish time of the event*/
				driveTurningEvent.setFinishTime((new Date()).getTime());	
				driveTurningEvent.setIntensity(maxTurnForce);
				driveTurningEvent.setEndMeasure(dataSeries.getLastTimeDelayedHeading().getHeading());
				// A positive net heading change gives type 3 and any other value type 2; the event
				// is then cleared so a new one can start.
				if(driveTurningEvent.getIncrement()>0) 
					driveTurningEvent.setType(3);
				else 
					driveTurningEvent.setType(2);
				manageEvent(driveTurningEvent);
				
		        //Start the event again
		        driveTurningEvent = null;
		        flagTurn = false;
				
			 }
		 }
	}
	
	/** 
	 * Method to check acceleration and deceleration events
	 */
	public void checkSpeedEvent(){

		// The same open/accumulate/close scheme as checkTurnEvent, applied to the speed series
		// with speedThreshold.
		Double speedIncr = dataSeries.getLastTimeDelayedSpeedIncrement(timeThreshold);
		Double currentMaxForce = dataSeries.getMaxTimeDelayedForce(timeThreshold);
		Double lastIncrement = dataSeries.getLastTimeDelayedSpeedIncrement();
		
		/*************************************************************/
		/**Look for the beginning of the speed event*/
		/*************************************************************/
		
		if(driveSpeedEvent == null){
			// Either a rise or a drop in speed over the window can open the event.
			if(!flagSpeed){
				if(Math.abs(speedIncr) >= speedThreshold){
					flagSpeed = true;
				}
			}
		}
		if(flagSpeed && driveSpeedEvent == null){
   
		    driveSpeedEvent = new DriveEvent();
		    maxSpeedForce = currentMaxForce;
				
			driveSpeedEvent.setStartMeasure(dataSeries.getLastTimeDelayedSpeed().getSpeed());
					
			driveSpeedEvent.setMaxIncrement(speedIncr);
			driveSpeedEvent.setIncrement(lastIncrement);
			driveSpeedEvent.setStartLocation(pathTracker.getLocation());
		}
		/*************************************************************/
		/**Look for the end of the speed event*/
		/*************************************************************/
		
		if(driveSpeedEvent != null){		   
		  /**
		   * With this we are saving all the increments speeds that
		   * happens during the same direction of accelerating or breaking.
		   * Otherwise the index starts calculating again the increments
		   **/
			driveSpeedEvent.setIncrement(driveSpeedEvent.getIncrement()+lastIncrement);
	        
	       /***
	        * The max increment will be maintained if the speed value
	        * decrement in the correct driving sense
	       ***/
	    	if((Math.abs(lastIncrement)>Math.abs(driveSpeedEvent.getMaxIncrement()))){ 
	    		driveSpeedEvent.setMaxIncrement(lastIncrement);			    	
	    	}
	        
	    	// Keeps the largest delayed force seen while the speed event is open.
	    	if(currentMaxForce > maxSpeedForce){
	    		maxSpeedForce = currentMaxForce;
		    }
	        
		    //Look for the end of the event
			if(flagSpeed && (Math.abs(speedIncr) < speedThreshold/3)){
				// Closes once the windowed speed change is below speedThreshold/3, again using
				// integer division.
				Location location = pathTracker.getLocation();
				driveSpeedEvent.setFinishLocation(location);
				/**The event time is the finish time of the event*/
				driveSpeedEvent.setFinishTime((new Date()).getTime());
				driveSpeedEvent.setIntensity(maxSpeedForce);
				driveSpeedEvent.setEndMeasure(dataSeries.getLastTimeDelayedSpeed().getSpeed());
				
				// A negative net speed change gives type 1 and any other value type 4.
				if(driveSpeedEvent.getIncrement()<0) 
					driveSpeedEvent.setType(1);
				else 
					driveSpeedEvent.setType(4);
				
				manageEvent(driveSpeedEvent);						
				driveSpeedEvent = null;
				flagSpeed = false;
			}
		}
	}
	
	public void manageEvent(DriveEvent driveEvent){
		// This branch is empty, so intensity has no effect on which events are kept.
		if(driveEvent.getIntensity()>movThreshold){
			// Intensity does not filter events
		}
		
		// An event is scored when the list is empty or its time difference from the list is
		// non-negative.
		if(driveEventList.getEventTimeDifference(driveEvent)>=0L || driveEventList.size()==0){
			/**Calculamos la puntuación del evento**/
			driveEvent.calculateScore(scoreThresholds);				
			// The first event to get this far is always dropped, whatever its score, because
			// firstEvent is cleared in the else branch. After that only events with a positive
			// total score are kept.
			if(driveEvent.getTotalP().intValue()>0 && !firstEvent){
				driveEventList.add(driveEvent);	
				events.add(driveEvent);
				
				// Holds the event's start position, level, type, the running total score and the
				// current distance.
				EventData eventdata = new EventData();
				eventdata.time  = System.currentTimeMillis();
				eventdata.latitude = driveEvent.getStartLatitude();
				eventdata.longitude = driveEvent.getStartLongitude();
				eventdata.eventLevel = UtilsAlgorithm.checkLevelForAcceleration(driveEvent.getTotalP(), scoreThresholds);
				eventdata.eventType = UtilsAlgorithm.getWarningTypeByNewAlgorithm(driveEvent.getType());
				eventdata.score  = scores.getTotal().intValue();
				eventdata.distance = _distance;
			}else if(firstEvent){
				firstEvent=false;
			}
		}
	}
	
	
	
	/**
	 * Forwarded unchanged to the listener when one is set.
	 */
	public void pathTrackerUpdatedLocationStrength(DriveRecorder.LocationStrength strength){
		if(listener != null)
			listener.drivingRecorderUpdatedLocationStrength(strength);

	}
	
	/**
	 * The tracker sends a cumulative total, so the value is replaced, not added, and narrowed to
	 * float.
	 */
	public void pathTrackerUpdatedDistance(double distance){
		_distance = (float)distance;
		if(listener != null){
			Debugger.debug(TAG, "** Actualizamos distancia! **");
			listener.drivingRecorderUpdatedDistance(distance);	
		}else Debugger.debug(TAG, "** Cuidado listener es NULL! **");
		
	}
	
	/**
	 * Position is updated whenever data arrives, but speed and the path log only while recording,
	 * so dataSeries and dataLogger must exist by then.
	 */
	public void pathTrackerUpdatedData(PathData data){
		latitude = data.latitude;
		longitude = data.longitude;
		/**Store speed data **/
		if(DilDrivingService.isRecording){
			/** 
			 * In this cases the SPEED time factor is m/s
			 * Turning it in KM/h multipliying 3600/1000
			 */
			speed = data.speed * 3600.0/1000.0;
			// Converted from m/s to km/h: 10 m/s becomes 36 km/h.
			dataSeries.addNewSpeed(speed);

			/**Store complete GPS path messages**/
			dataLogger.addPathData(data);
		}		
	}
	
	
	/**
	 * Starts a trip automatically only when nothing is recording or calibrating and the app is not
	 * in the foreground, and sends a notification first.
	 */
	public void pathTrackerMinSpeedDetected(double speed){
		if(!DilDrivingService.isRecording && !calibrating && !MainActivity.isApplicationActive){
			UtilsNotification.sendNotification(context, 3, R.string.app_name,
					context.getResources().getString(R.string.session_started_alert_body), -1);
			beginAutomatic = true;
			startDriving();		
		}
	}
	
	/**
	 * The tracker's no-movement signal ends the trip normally through stop.
	 */
	@Override
	public void noPositionChangeIsDetected() {
		Debugger.debug(TAG, "NO POSITION IS DETECTED --> Stop");
		stopDriving();
	}
	
	/**
	 * Counts 11 seconds in 1-second ticks and reports 10 minus the seconds left, rounded, minus
	 * one: about 11000 ms left reports 0, 1000 ms left reports 10, and onFinish sends 10.
	 */
	private void startFinalCountDown(){
		countdownTimer = new CountDownTimer(11000L, 1000) {
			
			public void onTick(long millisUntilFinished) {
				progress  = (int)Math.round((millisUntilFinished / 1000.0)) - 1;
				if(listener != null)
					listener.drivingRecorderUpdateProgress(10 - progress);
			}

			public void onFinish() {
				if(listener != null)
					listener.drivingRecorderUpdateProgress(10);
				progress = 0;
			}
		};
		countdownTimer.start();
	}
	
	// Runnable que actualiza periódicamente las series temporales y comprueba eventos
	Runnable historyRunnable = new Runnable() {
	    // Copies the latest heading and speed (0.0 before any sample) into the delayed series,
	    // runs the event checks and re-posts itself every 1000/timeThreshold ms, e.g. 250 ms for
	    // 4. A threshold of 0 falls back to 1000 ms to avoid dividing by zero.
	    @Override
	    public void run() {
	    	// Datos de brujula:
	        Double newHeading = dataSeries.getLastHeading() == null ? 0.0 : dataSeries.getLastHeading().getHeading().doubleValue();
	        // Datos de velocidad:
	        Double newSpeed = dataSeries.getLastSpeed() != null ? dataSeries.getLastSpeed().getSpeed().doubleValue() : 0.0;
	      
	        //Update timeDelayedDataSeries
	        dataSeries.updateTimeDelayedDataSeries(newHeading, newSpeed);

			//Check events
	        checkEvents();

	        // Volver a encolar el runnable
	        if(timeThreshold==0){
	        	timerHandler.postDelayed(this, 1000);
	        }else{
	        	timerHandler.postDelayed(this, 1000/timeThreshold);
	        }
	    }
	};
	
	/**
	 * When the validation resource flag is off, every date is accepted; otherwise UtilsApplication
	 * decides.
	 */
	private boolean isValidDate(Date date){
		boolean enableTripsValidation = Application.getContext().getResources().getBoolean(R.bool.is_trips_validation_enabled);
		if(enableTripsValidation){
			if(UtilsApplication.checkValidDate(date)){
				return true;
			}else return false;
		}else return true;
	}
	
	/**
	 * Called by the tracker when it starts counting toward an automatic stop.
	 */
	@Override
	public void pathTrackerStopCountDownBegin() {
		/**Start the countdown for advice STOPPING TRIP**/
		startFinalCountDown();
	}
	
	/**
	 * Clears progress, stops any running countdown and hides its display.
	 */
	@Override
	public void pathTrackerStopCountDownReset() {
		progress = 0;
		if(countdownTimer != null)
			countdownTimer.cancel();
		if(listener != null)
			listener.drivingRecorderHideProgress();
	}
}
