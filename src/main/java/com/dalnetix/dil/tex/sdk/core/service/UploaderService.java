package com.dalnetix.dil.tex.sdk.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dalnetix.dil.tex.sdk.core.model.DataPoint;
import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.dil.tex.sdk.core.model.FixBattery;
import com.dalnetix.dil.tex.sdk.core.model.FixLocation;
import com.dalnetix.dil.tex.sdk.core.model.FixMotionComponent;
import com.dalnetix.dil.tex.sdk.core.model.FixObd2;
import com.dalnetix.dil.tex.sdk.core.model.FixTriggeredEvent;
import com.dalnetix.dil.tex.sdk.core.model.ProcessingQueue;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.dil.tex.sdk.core.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads buffered readings on a background thread, one trip per packet and oldest trip first,
 * until the queue is empty and tracking has stopped.
 */
public class UploaderService extends AxaService {
	
	public static final String UPLOADER_PREFS = "com.dalnetix.dil.tex.sdk.UPLOADER_PREFS";
	
	public static final String SERVER_URL = "com.dalnetix.dil.tex.sdk.SERVER_URL";
	public static final String UID = "com.dalnetix.dil.tex.sdk.UID";
	public static final String APP_NAME = "com.dalnetix.dil.tex.sdk.APP_NAME";
	public static final String AUTHENTICATION_TOKEN = "com.dalnetix.dil.tex.sdk.AUTHENTICATION_TOKEN";
	public static final String TRIP_ID = "com.dalnetix.dil.tex.sdk.TRIP_ID";
	public static final String UPLOAD_FREQUENCY = "com.dalnetix.dil.tex.sdk.UPLOAD_FREQUENCY";
	public static final String MIN_PACKET_SIZE = "com.dalnetix.dil.tex.sdk.MIN_PACKET_SIZE";
	public static final String MAX_PACKET_SIZE = "com.dalnetix.dil.tex.sdk.MAX_PACKET_SIZE";
	
	// Service-specific intents
	public static final String SERVICE_SET_SERVER_URL = "com.dalnetix.dil.tex.sdk.SET_SERVER_URL";
	public static final String SERVICE_SET_UID = "com.dalnetix.dil.tex.sdk.SET_UID";
	public static final String SERVICE_SET_MIN_PACKET_SIZE = "com.dalnetix.dil.tex.sdk.SET_MIN_PACKET_SIZE";
	public static final String SERVICE_SET_MAX_PACKET_SIZE = "com.dalnetix.dil.tex.sdk.SET_MAX_PACKET_SIZE";
	public static final String SERVICE_SET_AUTHENTICATION_TOKEN = "com.dalnetix.dil.tex.sdk.SET_AUTHENTICATION_TOKEN";
	public static final String SERVICE_SET_APP_NAME = "com.dalnetix.dil.tex.sdk.SET_APP_NAME";
	public static final String SERVICE_SET_UPLOAD_FREQUENCY = "com.dalnetix.dil.tex.sdk.SET_UPLOAD_FREQUENCY";
	public static final String SERVICE_STOP_TRACKING = "com.dalnetix.dil.tex.sdk.STOP_TRACKING";
	public static final String SERVICE_START_TRACKING = "com.dalnetix.dil.tex.sdk.START_TRACKING";
	public static final String SERVICE_FORCE_FLUSH = "com.dalnetix.dil.tex.sdk.FORCE_FLUSH";

	// Logging object
	private final static Logger mLogger = LoggerFactory.getLogger(UploaderService.class);
	
	// Variables to keep track of the status of the service
	private ConnectivityManager mConnMgr;
	private static final int DEFAULT_UPLOAD_FREQ = 1000;
	private static final int DEFAULT_MIN_PACKET_SIZE = 100;
	private static final int DEFAULT_MAX_PACKET_SIZE = 700;
	private long mUploadFrequency = DEFAULT_UPLOAD_FREQ;
	private int mMinDataPoints = DEFAULT_MIN_PACKET_SIZE;
	private int mMaxDataPoints = DEFAULT_MAX_PACKET_SIZE;
	
	// Variables to hold the upload metadata
	private String mUid = null;
	private String mAppName = null;
	private String mAuthToken = null;
	private String mServerUrl = null;
	private String mTripId = null;
	private boolean mTracking = false;
	
	private Handler mHandler;
	private Looper mLooper;

	private static final int DEFAULT_BACKOFF_FACTOR_MAX = 60;
	private long mBackoffFactor = 1;
	
	private AxaDataSqliteHelper mDatabaseHelper;
	
    @Override
	public void onCreate() {
		super.onCreate();
	    
	    mLogger.trace("onCreate() called");
		
	    mConnMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    // Register network receiver, to know whether to autoflush or not
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(mBroadcastReceiver, filter);
	    
	    mDatabaseHelper = AxaDataSqliteHelper.getInstance(this);
	    
	    loadParameters();
	    
		// All upload runs and callback removals go through this one Handler queue, so they never
		// overlap. startUpload and stopUpload post their work instead of touching callbacks
		// directly.
		HandlerThread thread = new HandlerThread("UploaderServiceThread");
		thread.start();
		mLooper = thread.getLooper();
		mHandler = new Handler(mLooper, null);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system restart the service; settings come back through
		// loadParameters in onCreate.
		return START_STICKY;
	}
	
	@Override
	protected void handleAction(String action, Bundle extras) {

		// Check to see if the request was to set the upload frequency
		if(SERVICE_SET_UPLOAD_FREQUENCY.equals(action)) {
			// If yes, check to see if the extras contains the upload
			// frequency extra
			long ufreq = extras.getLong(UPLOAD_FREQUENCY);

			// Update the upload frequency if the extra was present,
			// keeping the current frequency otherwise
			mUploadFrequency = ufreq > 0 ? ufreq : mUploadFrequency;

		// Check to see if the request was to set the server URL
		} else if(SERVICE_SET_SERVER_URL.equals(action)) {
			
			// TODO: Check that the server URL is well formed!
			mServerUrl = extras.getString(SERVER_URL) + "/data";
			
			mLogger.trace("Setting server URL to {}", mServerUrl);
			
		// Check to see if the request was to set our uid
		} else if(SERVICE_SET_UID.equals(action)) {
			
			mUid = extras.getString(UID);
			
		// Check to see if the request was to set our app name
		} else if(SERVICE_SET_APP_NAME.equals(action)) {
			
			mAppName = extras.getString(APP_NAME);
			
		// Check to see if the request was to set our authentication token
		} else if (SERVICE_SET_AUTHENTICATION_TOKEN.equals(action)) {
			
			mAuthToken = extras.getString(AUTHENTICATION_TOKEN);
			
			// Persist this value to shared preferences as well
			SharedPreferences prefs = getSharedPreferences(UPLOADER_PREFS, Context.MODE_PRIVATE);
			// The token is written at once; the other settings are written only by
			// persistParameters.
			prefs.edit().putString(AUTHENTICATION_TOKEN, mAuthToken).apply();
			
			
		// Check to see if the request was to set the minimum packet size
		} else if (SERVICE_SET_MIN_PACKET_SIZE.equals(action)) {
			
			// If yes, check to see if the extras contains the minimum packet
			// size
			int minPacketSize = extras.getInt(MIN_PACKET_SIZE);
			
			// Update the minimum packet size if the extra was present, keeping
			// the current size otherwise
			mMinDataPoints = minPacketSize > 0 ? minPacketSize : mMinDataPoints;
			
		// Check to see if the request was to set the maximum packet size
		} else if (SERVICE_SET_MAX_PACKET_SIZE.equals(action)) {
			
			// If yes, check to see if the extras contains the maximum packet
			// size
			int maxPacketSize = extras.getInt(MAX_PACKET_SIZE);
			
			// Update the maximum packet size if the extra was present, positive
			// and below 1000, keeping the current size otherwise
			mMaxDataPoints =  maxPacketSize<1000 && maxPacketSize>0 ? extras.getInt(MAX_PACKET_SIZE) : mMaxDataPoints;
			
		// Check to see if the request was to start the tracking
		} else if (SERVICE_START_TRACKING.equals(action)) {
			
			// Get the trip id from the intent
			mTripId = extras.getString(TRIP_ID);
			
			// Once tracking, an empty queue keeps polling instead of stopping the service.
			mTracking = true;
			
			startUpload();
			
		} else if (SERVICE_STOP_TRACKING.equals(action)) {

			// Pending uploads go on. Later passes flush the rest of the trip regardless of the
			// minimum, then stop the service once the queue is empty.
			mTracking = false;

		} else if (SERVICE_FORCE_FLUSH.equals(action)) {
			
			startUpload();
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mLogger.trace("onDestroy() called");
		
		// Stop uploading process
		stopUpload();
		mLooper.quit();
		
		// Unregister the BroadcastReceiver
		unregisterReceiver(mBroadcastReceiver);
		
		persistParameters();
	}

	private void startUpload() {
		mLogger.trace("startUpload() called");
		
		mHandler.post(new Runnable() {
			
			public void run() {
				// A manual trigger or reconnect drops any backoff and polls at the base frequency.
				updateBackoffForOutcome(true);
				// Removing first keeps at most one upload runnable queued.
				mHandler.removeCallbacks(mUploadRunnable);
				mHandler.post(mUploadRunnable);
			}
		});
	}

	private void stopUpload() {
		mLogger.trace("stopUpload() called");
		
		mHandler.post(new Runnable() {
			
			public void run() {
				mHandler.removeCallbacks(mUploadRunnable);
			}
		});
	}
	
	private void scheduleNewUpload() {
		
		mHandler.removeCallbacks(mUploadRunnable);
		// Delay is frequency × backoff. With the 1000 ms default the waits run 1, 2, 4, 8, 16, 32,
		// then 60 s.
		mHandler.postDelayed(mUploadRunnable, mUploadFrequency*mBackoffFactor);
		
	}
	
	private Runnable mUploadRunnable = new Runnable() {
		
		public void run() {
			startUploadBufferedData();
		}
	};
	
	private void startUploadBufferedData() {
		try {
			
			// Get the oldest processing queue entry to get the trip id
			ProcessingQueue firstProcessingQueue = 
					mDatabaseHelper.getProcessingQueueDao().queryBuilder().orderBy("timestamp", true).queryForFirst();
			
			// Check to see if there was something in the database
			if(firstProcessingQueue == null) {
				// If not, and if not currently tracking, stop the service, unsetting
				// the started flag in the process
					
				// If there's nothing in the database yet, but still tracking, we're still
				// waiting for the first point, so we reschedule and try again after the 
				// timeout
				
				if(mTracking) {
					mLogger.debug("No data in queue, but still tracking - rescheduling upload");
					scheduleNewUpload();
					return;
				} else {
					mLogger.debug("Stopping upload service - queue is completely empty and not tracking");
					// persistParameters also runs in onDestroy.
					stopSelf();
					persistParameters();
					return;
				}
			}
			
			// Get the trip id for the first entry in the database
			String tripId = firstProcessingQueue.trip_id;
			
			// Check to see if it is the current trip id
			boolean isCurrentTrip = firstProcessingQueue.trip_id.equals(mTripId);
			
			// Get query for the buffered points, limiting it to the max packet size,
			// sorting by when the reading was made, and restricting it to the trip id
			QueryBuilder<ProcessingQueue, Integer> queryBuilder = 
					mDatabaseHelper.getProcessingQueueDao().queryBuilder();
			// At most mMaxDataPoints rows per packet, oldest first; the rest wait for the next
			// pass.
			PreparedQuery<ProcessingQueue> preparedQuery = 
					queryBuilder.limit((long)mMaxDataPoints).orderBy("timestamp", true).
					where().eq("trip_id", tripId).prepare();
			List<ProcessingQueue> processingQueue = mDatabaseHelper.getProcessingQueueDao().query(preparedQuery);
			
			// Check to see if the queue is at lower capacity than the minimum packet
			// size before we extract the data
			mLogger.trace("Process trip: {}, isCurrent: {}, queue: {}", tripId, isCurrentTrip, processingQueue.size());
			// Only the live trip waits to fill up; other trips upload even a single row. If the
			// minimum exceeds the maximum, this limit holds the live trip back until tracking
			// stops.
			if(mTracking && isCurrentTrip && processingQueue.size() < mMinDataPoints ) {
				scheduleNewUpload();
				return;
			}
			
			List<FixLocation> location = new ArrayList<FixLocation>();
			List<FixMotionComponent> motion = new ArrayList<FixMotionComponent>();
			List<FixTriggeredEvent> event = new ArrayList<FixTriggeredEvent>();
			List<FixObd2> obd2 = new ArrayList<FixObd2>();
			List<FixBattery> battery = new ArrayList<FixBattery>();
			
			// Populate the lists using the entries
			for(ProcessingQueue fixData : processingQueue) {
				// Adding location
				if (fixData.location != null)
					location.add(fixData.location);
				// Adding motion
				if (fixData.motion != null)
					motion.add(fixData.motion);
				// Adding trip event
				if (fixData.event != null)
					event.add(fixData.event);
				// Adding obd2
				if (fixData.obd2 != null)
					obd2.add(fixData.obd2);
				// Adding battery
				if (fixData.battery != null)
					battery.add(fixData.battery);
			}
			
			DataPoint dataPoint = new DataPoint(
					UploaderService.this, 
					mUid, 
					mAppName, 
					mAuthToken, 
					tripId, 
					location, 
					motion, 
					obd2, 
					event, 
					battery
				);
			
			// Check to see if the STOP event was in the list of trip events
			boolean shouldForceScore = false;
			// A STOP in this packet means the trip's last data is being sent; listeners are told
			// only after a successful send.
			for (FixTriggeredEvent currentEvent : event) {
				if (Event.STOP.equals(currentEvent.getEvent())) {
					shouldForceScore = true;
					break;
				}
			}
			
			ObjectMapper mapper = new ObjectMapper();
		    // Field visibility serializes package-private fields. NON_EMPTY drops nulls and empty
		    // lists.
		    mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		    mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		    String dataExport = mapper.writeValueAsString(dataPoint);
		   
		    mLogger.debug("Enough point to send: {}", dataPoint);
		    boolean success = sendData(dataExport);
		    if (success) {
		    	// delete what we sent
		    	mDatabaseHelper.getLocationDao().delete(location);
		    	mDatabaseHelper.getMotionDao().delete(motion);
		    	mDatabaseHelper.getTriggeredDao().delete(event);
		    	mDatabaseHelper.getObd2Dao().delete(obd2);
		    	mDatabaseHelper.getBatteryDao().delete(battery);
		    	mDatabaseHelper.getProcessingQueueDao().delete(processingQueue);
		    	
		    	if ( shouldForceScore ) {
		    		BroadcastHub.getHub(UploaderService.this).broadcastTripDataSent(tripId);
		    	}
		    	
		    } else {
		    	// For example, 1000 ms × 8 / 1000 logs 8 s.
		    	mLogger.warn("Failed to send data, will try later, set backoff to {}s", mUploadFrequency*mBackoffFactor/1000L);
		    }
			
		} catch (SQLException e) {
			mLogger.warn("SQL Error", e);
		} catch (JsonProcessingException e) {
			mLogger.warn("Error in processing JSON", e);
		}
		
		// Reached after success, a failed send and SQL or JSON errors alike, which keeps the
		// polling loop alive.
		scheduleNewUpload();
	}
	
	private boolean sendData(String dataJson) {
		
		boolean success = false;
		
		// Returns false without touching the backoff, so polling continues at the current rate.
		if (mServerUrl == null) {
			mLogger.error("The server URL is not set.");
			System.err.println("The server URL is not set");
			return success;
		}
		
		URL url = null;
		try {
			url = new URL(mServerUrl);
		} catch (MalformedURLException e) {
			mLogger.error("The server URL is malformed.");
			// Returns false like an unset URL, so polling continues at the current rate.
			return success;
		}
		HttpURLConnection urlConnection = null;
        try {
        	urlConnection = (HttpURLConnection) url.openConnection();
        	urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            
            // StringUtils.compress supplies the gzip body this header declares.
            urlConnection.setRequestProperty("Content-Encoding", "gzip");  
            
            urlConnection.connect();
            
            urlConnection.getOutputStream().write(StringUtils.compress(dataJson));
            urlConnection.getOutputStream().close();
           
            // Only 204 counts as success. Any other code, 200 included, doubles the backoff and
            // keeps the rows.
            if (urlConnection.getResponseCode() != 204) {
            	mLogger.warn("Error: {}", urlConnection.getResponseCode());
            	
            	// update backoff
            	updateBackoffForOutcome(false);
            	
            } else {
            	mLogger.debug("Success");
            	success = true;
            	updateBackoffForOutcome(true);
            }

        } catch (EOFException e) {
            mLogger.debug("EOFError for getResponseCode()");
            updateBackoffForOutcome(false);
        } catch (ConnectException e) {
        	mLogger.debug("ConnectException for getResponseCode()");
            updateBackoffForOutcome(false);
        } catch (IOException e) {
        	mLogger.debug("IOException", e);
            updateBackoffForOutcome(false);
        } finally {
          if (urlConnection != null) {
        	urlConnection.disconnect();
          }
        }
        
        return success;
	}
	
	private void updateBackoffForOutcome(boolean success){
		if(success){
			mBackoffFactor = 1;
		} else {
			// Doubling is capped at 60: 1, 2, 4, 8, 16, 32, 60.
			mBackoffFactor = Math.min(DEFAULT_BACKOFF_FACTOR_MAX, mBackoffFactor*2);
		}
	}
	
	// Broadcast receiver used to monitor the connectivity
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

	    public void onReceive(Context context, Intent intent) {
	        
	        // Check to see if the broadcast was for a change in connectivity
	        String action = intent.getAction();
	        // This literal is the value of ConnectivityManager.CONNECTIVITY_ACTION registered in
	        // onCreate.
	        if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
	        	
	        	mLogger.debug("Network state message was broadcasted!");
	        	
	        	// Get the active network information
	        	NetworkInfo info = mConnMgr.getActiveNetworkInfo();
	        	
	        	// Check to see if there is any network information available
	        	if (info == null) {
	        		// If not, there is no network. Cancel any scheduled requests
	        		mLogger.debug("Connection status: no network!");
	        		// Cancelling also ends the reschedule loop until a reconnect, a start or a
	        		// flush posts an upload again.
	        		stopUpload();
	        	} else {
	        		// There is some network available, check to see if it is
	        		// connected
	        		boolean connected = info.isConnected();	        		
	        		mLogger.debug("Connection status: network, with connection: "+connected);
	        		// Network is connected, so schedule an upload pulse
	        		if (connected) {
	        			startUpload();
	        		} else {
	        			// No connection, or being repaired. So, we should stop 
	        			// the scheduled uploads as they won't work anyway.
	        			stopUpload();
	        		}
	        	}
	        }
	    }
	};

	// Load parameters from preferences
	private void loadParameters() {
		
		// Load the preferences
		SharedPreferences prefs = getSharedPreferences(UPLOADER_PREFS, Context.MODE_PRIVATE);
		
		// Already ends in "/data", as it is stored after SERVICE_SET_SERVER_URL.
		mServerUrl = prefs.getString(SERVER_URL, null);
		mUid = prefs.getString(UID, null);
		mAppName = prefs.getString(APP_NAME, null);
		mAuthToken = prefs.getString(AUTHENTICATION_TOKEN, null);
		mTripId = prefs.getString(TRIP_ID, null);
		mUploadFrequency = prefs.getLong(UPLOAD_FREQUENCY, DEFAULT_UPLOAD_FREQ);
		mMinDataPoints = prefs.getInt(MIN_PACKET_SIZE, DEFAULT_MIN_PACKET_SIZE);
		mMaxDataPoints = prefs.getInt(MAX_PACKET_SIZE, DEFAULT_MAX_PACKET_SIZE);
	
	}
	
	// Persist parameters to preferences, to be loaded in onCreate()
	private void persistParameters() {
		
		// Store all the relevant parameters
		SharedPreferences prefs = getSharedPreferences(UPLOADER_PREFS, Context.MODE_PRIVATE);
		
		// apply() writes in the background, and the values are read back by loadParameters.
		prefs.edit()
			.putString(SERVER_URL, mServerUrl)
			.putString(UID, mUid)
			.putString(APP_NAME, mAppName)
			.putString(AUTHENTICATION_TOKEN, mAuthToken)
			.putString(TRIP_ID, mTripId)
			.putLong(UPLOAD_FREQUENCY, mUploadFrequency)
			.putInt(MIN_PACKET_SIZE, mMinDataPoints)
			.putInt(MAX_PACKET_SIZE, mMaxDataPoints)
			.apply();
		
	}
}
