package com.dalnetix.drivesmart.recorder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Score;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class DriveRecorder holds the logic to drive recording and is in charge of 
 * communicating with the system's services (sensors and GPS).
 */
public class DriveRecorder implements Constants, SensorEventListener, EventTracker.ScoreWatcherListener, PathTracker.PathTrackerListener {
	/** Tag used for log messages */
	private static final String TAG = "DriveRecorder";
	
	/** Id of the inactivity notification */
	public static final int NOTIFICATION_ID = 12345;
	
	/** Number of seconds between inactivity checks */
	private static final int WAIT_SECONDS = 10;
	
	/**
	 * Per-direction limits that divide the raw magnitudes, so a reading equal to its limit scales
	 * to 1.0 before the weights applied below.
	 */
	private static final float ACCELERATION_LIMIT_T = 6.864655F;
	private static final float ACCELERATION_LIMIT_B = 7.3549876F;
	private static final float ACCELERATION_LIMIT_A = 5.8839903F;
	
	/** Singleton instance */
	private static DriveRecorder instance;
	
	/** The interface for communicating with the listener */
	private DriveRecorderListener listener;
	/** The application context */
	private final Context context;
	/** The accelerometer sensor */
	private Sensor accelerometer;
	/** The Android's sensor manager */
	private SensorManager sensorManager;
	/** The app's timer object (only while recording) */
	private Timer timer = null;
	/** Handler running the delayed calibration steps */
	private Handler handler;
	
	/** Reference to the current trip */
	private Trip trip;
	
	/** Flag indicating if the recorder is currently paused */
	private boolean paused;
	/** Flag indicating if the recorder is currently recording */
	private boolean recording;
	/** Flag indicating if the recorder is currently calibrating the sensor */
	private boolean calibrating;
	/** Flag indicating if the recorder is ready to start recording */
	private boolean prepared;
	
	/** The counter of readings for the sensor calibration */
	private int calibrationCount;
	/** The sensor's calibration value for X axis */
	private float calibrationX;
	/** The sensor's calibration value for Y axis */
	private float calibrationY;
	/** The sensor's calibration value for Z axis */
	private float calibrationZ;
	
	/** The app's noise filter object */
	private NoiseFilter noiseFilter;
	/** The event tracker object */
	private EventTracker eventTraker;
	
	/** The app's path tracker object */
	private PathTracker pathTracker;
	/** Time in milliseconds at which the trip started */
	private long startMillis;
	/** Time in milliseconds at which the trip was paused */
	private long pauseMillis;
	/** The distance traveled in the trip */
	private double distance;
	/** The last known latitude */
	private double latitude;
	/** The last known longitude */
	private double longitude;
	/** The current vehicle's speed */
	private double speed;
	
	/** The device's reading orientation */
	private SlideMenuActivity.OrientationTypes orientation;
	
	/** Private constructor */
	private DriveRecorder() {
		context = Application.getContext();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/** Retrieves the only instance of the drive recorder. 
	 * @return The instance */
	public static DriveRecorder getInstance() {
		if (instance == null) {
			instance = new DriveRecorder();
		}
		return instance;
	}
	
	/**
	 * Sets the listener for the DriveRecorder
	 * @param listener The DriveRecorderListener instance
	 */
	public void setListener(DriveRecorderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Prepares the objects and settings for the session to be
	 * started. Also makes sure the location services are active.
	 * Returns true if the preparation went fine and false if an 
	 * error occurred.
	 * @return True if preparation went fine
	 */
	public boolean prepare() {
		// Initializing
		distance = 0;
		speed = 0;
		paused = false;
		recording = false;
		calibrating = false;
		
		// Location services
		prepared = UtilsAlgorithm.checkLocationServicesEnabled();
		if (prepared) {
			pathTracker = PathTracker.getInstance();
		} else {
			// The listener must be set before prepare; this path calls it without a null check.
			listener.drivingRecorderRequestsEnableLocationServices();
		}
		
		return prepared;
	}
	
	/** Starts the recorder */
	public void start() {
		Debugger.debug(TAG, "DriveRecorder started");
		
		// Reuses an earlier successful prepare. Otherwise it prepares now, and if location
		// services are off nothing starts.
		if (prepared || prepare()) {
			startCalibrating();
		}
	}
	
	/** Stops the recorder */
	public void stop() {
		// cancel runs first, so the listener gets the cancelled callback before the finished one.
		// This needs trip and eventTraker, which exist only after startRecording has run.
		cancel();
		
		// Calculates the final score
		Score score = eventTraker.calcGlobalScore(distance);
		trip.setTotalDistance(distance);
		trip.setEndDate(new Date());
		trip.setScoreTurns(score.getTurns());
		trip.setScoreBraking(score.getBraking());
		trip.setScoreAcceleration(score.getAcceleration());
		trip.setScoreGlobal(score.getGlobal());
		
		listener.drivingRecorderFinishedRecording();
	}
	
	/** Pause the recorder */
	public void pause() {
		Debugger.debug(TAG, "DriveRecorder paused");
		
		pauseMillis = System.currentTimeMillis();
		paused = true;
		pathTracker.pause();
		listener.drivingRecorderPausedRecording();
		
	}
	
	/** Resume the recorder */
	public void resume() {
		Debugger.debug(TAG, "DriveRecorder resumed");
		
		// Shifting the start by the paused span keeps pauses out of getTime. Example: start at 0,
		// pause at 60000, resume at 90000 gives startMillis 30000, so at 100000 getTime returns
		// 70000.
		long diff = System.currentTimeMillis() - pauseMillis;
		startMillis += diff;
		paused = false;
		pathTracker.resume();
		listener.drivingRecorderResumedRecording();
	}
	
	/** Cancels the recorder */
	public void cancel() {
		Debugger.debug(TAG, "DriveRecorder stopped");
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		sensorManager.unregisterListener(this);
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	    if (pathTracker != null) {
	    	pathTracker.stop();
	    }
	    paused = false;
	    // Clearing prepared makes the next start check location services again.
	    prepared = false;
	    recording = false;
	    calibrating = false;
	    listener.drivingRecorderCancelledRecording();
	}

	public long getTime() {
		if (paused) {
			// While paused, the elapsed time stays frozen at the moment of pausing.
			return pauseMillis - startMillis;
		}
		return System.currentTimeMillis() - startMillis;
	}

	public double getDistance() {
		return distance;
	}
	
	public RecorderStatus getStatus() {
		// Flags are checked in priority order: paused wins over recording, recording over
		// calibrating, calibrating over prepared.
		return paused ? RecorderStatus.RecorderStatusPaused : 
			recording ? RecorderStatus.RecorderStatusRecording :
			calibrating ? RecorderStatus.RecorderStatusCalibrating : 
			prepared ? RecorderStatus.RecorderStatusPrepared : 
			RecorderStatus.RecorderStatusOff;	
	}
	
	private void startCalibrating() {
		calibrating = true;
		recording = false;
		
		// Resets the trip object
		trip = new Trip();
		trip.setStartDate(new Date());
		
		// Initializes the calibration values
		calibrationX = calibrationY = calibrationZ = 0f;
		calibrationCount = 0;
		listener.drivingRecorderStartedCalibrating();
		
		// Register to accelerometer sensor
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sensorManager.registerListener(DriveRecorder.this, accelerometer,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}, 1000);
		
		// Finish calibration
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRecording();
			}
		}, WAIT_SECONDS * 200);
	}
	
	private void startRecording() {
		calibrating = false;
		// calibrating is cleared before the means are computed, so onSensorChanged stops adding to
		// the sums first.
		calculateCalibrationValues();
		
		// Starts recording
		recording = true;
		noiseFilter = new NoiseFilter();
		eventTraker = new EventTracker();
		distance = 0;
		speed = 0;
		startMillis = System.currentTimeMillis();
		
		eventTraker.setListener(this);
		listener.drivingRecorderStartedRecording();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Calibration takes precedence; readings that arrive while paused are dropped.
		if (calibrating) {
			readCalibrationValues(event);
		} else if (recording && ! paused) {
			readDrivingValues(event);
		}
	}
	
	/** Records the sensor's calibration values for the current reading */
	private void readCalibrationValues(SensorEvent event) {
		calibrationX += event.values[0];
		calibrationY += event.values[1];
		calibrationZ += event.values[2];
		calibrationCount++;
	}
	
	/** Calculates the calibration mean values for the recorded sensor readings */
	private void calculateCalibrationValues() {
		// With no readings, calibrationCount is 0 and these float divisions give NaN.
		calibrationX /= (float) calibrationCount;
		calibrationY /= (float) calibrationCount;
		calibrationZ /= (float) calibrationCount;
		orientation = UtilsView.getCurrentRotation(context);
		
		Debugger.debug(TAG, "calibrationX: " + calibrationX);
		Debugger.debug(TAG, "calibrationY: " + calibrationY);
		Debugger.debug(TAG, "calibrationZ: " + calibrationZ);
		Debugger.debug(TAG, "orientation: " + orientation.toString());
	}
	
	/** Analyzes the current reading for potential unsafe driving movements 
	 * and sends the data for the GUI */
	private void readDrivingValues(SensorEvent event) {
		DriveData data = new DriveData();
		
		// Sets the raw values read by the sensors
		data.time = System.currentTimeMillis();
		data.rawX = event.values[0];
		data.rawY = event.values[1];
		data.rawZ = event.values[2];
		
		// Discounts the sensor's offset values calculated during calibration
		data.cleanX = data.rawX - calibrationX;
		data.cleanY = data.rawY - calibrationY;
		data.cleanZ = data.rawZ - calibrationZ;
		
		// Uses the noise filter to cleanse the sensor data
		noiseFilter.addAcceleration(data.cleanX, data.cleanY, data.cleanZ);
		data.filteredX = noiseFilter.x;
		data.filteredY = noiseFilter.y;
		data.filteredZ = noiseFilter.z;
		
		float valueT, valueB, valueA1, valueA2;
		boolean braking;

		// Identifies the X, Y values of (turn, brake, aceel) considering the device's orientation 
		switch (orientation) {
			case ORIENTATION_PORTRAIT:
				valueT = data.filteredX;
				valueB = data.filteredY;
				braking = data.filteredZ < 0.0f;
				break;
			case ORIENTATION_REVERSE_PORTRAIT:
				valueT = - data.filteredX;
				valueB = - data.filteredY;
				braking = data.filteredZ < 0.0f;
				break;
			case ORIENTATION_LANDSCAPE:
				valueT = - data.filteredY;
				valueB = - data.filteredX;
				braking = data.filteredZ < 0.0f;
				break;
			case ORIENTATION_REVERSE_LANDSCAPE:
				valueT = data.filteredY;
				valueB = data.filteredX;
				braking = data.filteredZ < 0.0f;
				break;
			default:
				valueT = data.filteredX;
				valueB = data.filteredY;
				braking = data.filteredZ < 0.0f;
				break;
		}
		
		// Calculates the Acceleration value using the X and Y data from reading
		valueA1 = valueB;
		valueA2 = data.filteredZ;
		
		// Sets the final values for this reading
		float acceleration = (float) Math.sqrt(Math.pow(valueA1, 2) + Math.pow(valueA2, 2));
		data.rawTurn = Math.abs(valueT);
		data.rawBrake = braking ? acceleration : 0.0f;
		data.rawAccel = braking ? 0.0f : acceleration;
		data.scaledTurn = data.rawTurn / ACCELERATION_LIMIT_T;
		data.scaledBrake = data.rawBrake / ACCELERATION_LIMIT_B;
		data.scaledAccel = data.rawAccel / ACCELERATION_LIMIT_A;
		
		// The signed turn keeps its direction and is taken before the 0.63 weight, so it stays
		// unweighted.
		data.scaledTurnSigned = valueT / ACCELERATION_LIMIT_T;
		
		// A reading exactly at its limit ends up as 0.63 for turn, 0.9 for brake and 0.65 for
		// acceleration.
		data.scaledTurn *= 0.63;
		data.scaledBrake *= 0.9;
		data.scaledAccel *= 0.65;
		
		publishDrivingValues(data);
	}
	
	/** Publishes the driving reading for the GUI */
	private void publishDrivingValues(DriveData data) {
		eventTraker.addMotionData(data, speed, distance);
	}
	
	@Override
	public void dataExceededThreshold(EventData data) {
		// Sets the event's location
		data.latitude = latitude;
		data.longitude = longitude;
		
		// Latitude and longitude are the last fix received, not the position at the moment of the
		// event.
		listener.drivingRecorderExceededAcceleration(data.score, data.eventType, data.acceleration);
		listener.drivingRecorderUpdatedMotionData(data.eventType, data.maxValueLevel);
	}
	
	@Override
	public void pathTrackerUpdatedLocationStrength(LocationStrength newLocationStrength) {
		listener.drivingRecorderUpdatedLocationStrength(newLocationStrength);
	}

	@Override
	public void pathTrackerUpdatedDistance(double newDistance) {
		// The tracker reports the total distance, so it replaces the value rather than adding to
		// it.
		distance = newDistance;
		listener.drivingRecorderUpdatedDistance(newDistance);
	}

	@Override
	public void pathTrackerUpdatedData(PathData data) {
		latitude = data.latitude;
		longitude = data.longitude;
		speed = data.speed;
		
		if (recording) {
			// The first fix while recording starts the inactivity countdown. Later fixes restart
			// it only when speed is above 5.
			if (timer == null) {
				timer = new Timer();
				beginTask();
			} else {
				if (speed > 5) {
					// The vehicle is moving: restart the inactivity countdown
					resetTimer();
				}
			}
		}
	}
	
	@Override
	public void pathTrackerMinSpeedDetected(double speed) {
	}

	@Override
	public void noPositionChangeIsDetected() {
	}

	@Override
	public void pathTrackerStopCountDownBegin() {
	}
	
	@Override
	public void pathTrackerStopCountDownReset() {
	}
	
	private void beginTask() {
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// After 10 s without a reset, an inactive app gets a notification and no new task
				// is scheduled; the next fast fix restarts it. An active app simply reschedules.
				if (! MainActivity.isApplicationActive) {
					Context context = Application.getContext();
					UtilsNotification.sendNotification(context, NOTIFICATION_ID, R.string.app_name, context.getResources().getString(R.string.session_inactive_alert_body), -1);
				} else {
					resetTimer();
				}
			}
		};
		// 1000 * WAIT_SECONDS gives 10000 ms.
		timer.schedule(timerTask, 1000 * WAIT_SECONDS); 
	}
	
	private synchronized void resetTimer() {
		if (timer == null) {
			return;
		}
		// A cancelled Timer cannot schedule again, so a fresh one is created.
		timer.cancel();
		timer.purge();
		timer = new Timer();
		beginTask();
	}
	
	/**
	 * Enumerator containing the possible locations strength levels.
	 */
	public enum LocationStrength {
		LocationStrengthOff, LocationStrengthWeak, LocationStrengthStrong
	}
	
	public enum RecorderStatus {
		RecorderStatusOff, RecorderStatusPrepared, RecorderStatusCalibrating, RecorderStatusRecording, RecorderStatusPaused
	}
	
	public enum WarningType {
		WarningTypeNone, WarningTypeAcceleration, WarningTypeBrake, WarningTypeTurn, WarningTypeSpeed
	}
	
	public enum WarningLevel {
		WarningLevelNone, WarningLevelLow, WarningLevelMedium, WarningLevelHigh
	}
	
	/**
	 * Interface for communicating with the views that will be shown the 
	 * drive recorder info.
	 */
	public static interface DriveRecorderListener {
		public void drivingRecorderStartedCalibrating();

		public void drivingRecorderStartedRecording();
		
		public void drivingRecorderPausedRecording();

		public void drivingRecorderResumedRecording();
		
		public void drivingRecorderFinishedRecording();

		public void drivingRecorderCancelledRecording();

		public void drivingRecorderUpdateProgress(int progress);
		
		public void drivingRecorderHideProgress();
		
		public void drivingRecorderUpdatedLocationStrength(LocationStrength newLocationStrength);
		
		public void drivingRecorderUpdatedDistance(double newDistance);

		public void drivingRecorderUpdatedMotionData(WarningType eventType, float maxValueLevel);
		
		public void drivingRecorderExceededAcceleration(float score, WarningType eventType, float acceleration); 

		public void drivingRecorderRequestsEnableLocationServices();
		
		public void mockLocationDetected();
		
		public void invalidDateOfTrip();
	}
}
