/*
 * Runs the screen for one driving session: it sets up the start and driving views, makes itself
 * the recorder's listener and redraws each time the recorder reports a change. A start tap sets
 * the listener again, starts the recording service and shows a connecting dialog; the calibrating,
 * recording, paused and resumed callbacks all land in updateUI, which reads the status from
 * RecorderManager and switches views, dialogs, title, timer and call button. updateUI writes the
 * started and paused flags, and these decide whether the one-second timer keeps ticking and
 * whether back press opens the cancel dialog. The cancelled flag, set only when the user confirms
 * the cancel dialog, stops the finish callback from opening ScoreFragment.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.recorder.AutoStopManager;
import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.dalnetix.drivesmart.recorder.LocationSimulator;
import com.dalnetix.drivesmart.recorder.RecorderManager;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsCall;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.dalnetix.drivesmart.widget.CirclesView;

import java.util.Locale;

public class SessionFragment extends SlideMenuFragment implements View.OnClickListener,
		DriveRecorder.DriveRecorderListener, Constants, UtilsCall.OnCallListener {

	private static final String TAG = SessionFragment.class.getSimpleName();
	
	private LayoutInflater inflater;
	private View gv;
	private View viewInitial;
	private View viewDriving;
	private CirclesView circlesView;
	private Button btnStart;
	private Button btnFinish;
	private TextView txtRecording;
	private TextView txtTime;
	private TextView txtDistance;
	private ImageView imgRecording;
	private ImageView imgGps;

	private Handler timerHandler = new Handler();
	
	/**
	 * Written by updateUI from the recorder status, and started is also cleared by
	 * drivingRecorderCancelledRecording; the timer runnable reads both, and onBackPressed reads
	 * started.
	 */
	private boolean started;
	private boolean paused;
	/**
	 * Set to true only when the user confirms the cancel dialog, before forceStopDriving runs, so
	 * a finish callback that follows does not open the score screen.
	 */
	private boolean cancelled = false;
	
	private ProgressBar progress_stop;
	private TextView txt_time_description;
	
	/**
	 * Created only when it is still null, in the calibrating branch of updateUI. Later states
	 * dismiss it but never reset it to null, so a second calibrating status in the same fragment
	 * instance does not show it again.
	 */
	private ProgressDialog calibratingProgress;
	
	/**
	 * Starts true, so the simulator button first reads "Stop GPS"; each tap flips it and updates
	 * the label.
	 */
	private boolean simulatorGPSButtonisStarted = true;
	
	//BUTTON_CALL_ASSISTANCE
	private LinearLayout btn_call_assistance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		gv = inflater.inflate(R.layout.fragment_session, null);
		AdTracker.trackEvent("drive_info","confirm start driving");
		
		Debugger.debug("start_automatic", "ON CREATEVIEW SessionFRagment");
		// Init definitions
	viewInitial = gv.findViewById(R.id.start);
		viewDriving = gv.findViewById(R.id.finish);
		circlesView = (CirclesView) gv.findViewById(R.id.circlesView);
		btnStart = (Button) gv.findViewById(R.id.btnStart);
		btnFinish = (Button) gv.findViewById(R.id.btnFinish);
		txtDistance = (TextView) gv.findViewById(R.id.txtDistance);
		txtTime = (TextView) gv.findViewById(R.id.txtTime);
		txtRecording = (TextView) gv.findViewById(R.id.txtRecording);
		imgRecording = (ImageView) gv.findViewById(R.id.imgRecording);
		imgGps = (ImageView) gv.findViewById(R.id.imgGps);
		progress_stop = (ProgressBar) gv.findViewById(R.id.progress_stop);
		// The bar has a maximum of 10, so a progress value of 5 from drivingRecorderUpdateProgress
		// fills half of it.
		progress_stop.setIndeterminate(false);
		progress_stop.setMax(10);
		txt_time_description = (TextView) gv.findViewById(R.id.txt_time_description);
		// The auto-stop text is shown only when auto-stop is enabled; otherwise the view is GONE
		// and takes no space.
		if(RecorderManager.getRecorderManager().isAutoStopEnabled()){
			txt_time_description.setVisibility(View.VISIBLE);
			txt_time_description.setText(AutoStopManager.getInstance().getInfoTextForAutoStop());
		}else{
			txt_time_description.setVisibility(View.GONE);
		}
		
		//BUTTON START/STOP SIMULATOR GPS ONLY FOR GPSSIMULATOR
		final Button btn_start_stop_gps = (Button) gv.findViewById(R.id.btn_start_stop_gps);
		//BUTTON_CALL_ASSISTANCE
		btn_call_assistance = (LinearLayout) gv.findViewById(R.id.btn_call_assistance);
		btn_call_assistance.setOnClickListener(this);
		
		
		// The simulator control needs both flags to be set; in any other build the button is GONE.
		if(Config.DEVELOPER_VERSION && Config.SIMULATE_GPS){
			if(simulatorGPSButtonisStarted){
				btn_start_stop_gps.setText("Stop GPS");
			} else {
				btn_start_stop_gps.setText("Start GPS");
			}
			btn_start_stop_gps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(simulatorGPSButtonisStarted){
						// Passes the flag's current value: true stops the simulated locations and
						// the flag becomes false, and false resumes them and the flag becomes
						// true.
						LocationSimulator.getInstance().setSimulatedStopped(simulatorGPSButtonisStarted);
						simulatorGPSButtonisStarted = false;
						btn_start_stop_gps.setText("Start GPS");;
					}else{
						LocationSimulator.getInstance().setSimulatedStopped(simulatorGPSButtonisStarted);
						simulatorGPSButtonisStarted = true;
						btn_start_stop_gps.setText("Stop GPS");
					}					
				}
			});
		}else{
			btn_start_stop_gps.setVisibility(Button.GONE);
		}

		// Add listeners
		btnStart.setOnClickListener(this);
		btnFinish.setOnClickListener(this);

		// Forces the GPS icon to its off image and resets the circles to index 2 with level 0, the
		// same reset the paused state uses.
		drivingRecorderUpdatedLocationStrength(DriveRecorder.LocationStrength.LocationStrengthOff);	
		circlesView.update(2, 0.0f);
		return gv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			
	// Registering the service and then setting this fragment as listener here means later recorder
	// callbacks reach this fragment's handlers.
	super.onActivityCreated(savedInstanceState);								 
							

		// disable sliding menu
		disableSlidingMenu();

		// register service
		RecorderManager.getRecorderManager().registerService();

		// register listener
		registerListener();
	}

	@Override
	public void onStart() {
		super.onStart();
		// In the freemium build the start screen is skipped and a start tap is simulated. Because
		// this runs on every onStart, coming back to the fragment repeats the start sequence.
		if(getActivity().getResources().getBoolean(R.bool.is_freemium_app)){
			viewDriving.setVisibility(View.VISIBLE);
			viewInitial.setVisibility(View.GONE);
			onClick(btnStart);
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// remove notification
		UtilsNotification.removeNotification(getActivity(), DriveRecorder.NOTIFICATION_ID);

		// update UI
		updateUI();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	
	}
	
	@Override
	public void onStop() {

		// call parent
		super.onStop();

		// Each cleanup step runs inside one try block, so an exception in any step skips the steps
		// after it but does not leave onStop.
		try {

			if (calibratingProgress != null) {
				calibratingProgress.dismiss();
			}

			// try to remove paused notification
			UtilsNotification.removeNotification(getActivity(), DriveRecorder.NOTIFICATION_ID);

			// ensure dialog not visible
			WebServicesUtil.hideConnectingDialog();

			// stop time animation
			stopAnimateTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// public methods

	public void registerListener() {

		// Called from onActivityCreated and from every start tap; an exception here is printed and
		// does not stop the caller.
		try {

			// register listener
			RecorderManager.getRecorderManager().setDrivingRecorderListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// comply with SlideMenuFragment

	@Override
	public boolean onBackPressed() {

		// started is true only in the recording or paused status, so back press before recording
		// or during calibration returns true without opening a dialog.
		if (started) {
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::Cancel_pop-up",
						"Axa_Drive::::Pop-up_cancelar",
						"drive_main_cancel");
			actionCancelSession();

			return false;
		}

		return true;
	}

	// public overrriden methods

	@Override
	public void onClick(View v) {

		// Listeners are set here for btnStart, btnFinish and the call-assistance button; the
		// btnStop and btnResume branches only send tracking events.
		int id = v.getId();

		if (id == R.id.btnStart) {
			AdTracker.trackEvent("drive_main_start","start driving session");
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::Trip_recording",
					"Axa_Drive::::Grabando_viaje", "drive_main");
			Debugger.debug("orientation", "-- START --");
			
			
			// Lets the screen rotate freely unless the build forces portrait.
			if(!getActivity().getResources().getBoolean(R.bool.force_portrait))
				forceOrientation(SlideMenuActivity.OrientationTypes.FREE_ROTATION);

			// call button to start session
			{
				// The listener is set before startService so that the calibrating and recording
				// callbacks reach this fragment; the connecting dialog opened next is hidden by
				// updateUI on the recording status, or by onStop.
				registerListener();
				RecorderManager.getRecorderManager().startService();
				WebServicesUtil.showConnectingDialog(getActivity(),
						R.string.calibration_calibrating);
			}

		}

		else if (id == R.id.btnStop) {
			AdTracker.trackEvent("drive_main_pause","pause driving session");
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::Trip_paused",
					"Axa_Drive::::Viaje_pausado", "drive_main_pause");

		}

		else if (id == R.id.btnResume) {
			AdTracker.trackEvent("drive_main_resume","resume driving session");
			TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
					"Axa_Drive::::Trip_paused--Resume_button",
					"Axa_Drive::::Viaje_pausado--Boton_reanudar",
					"drive_main_resume");

		}

		else if (id == R.id.btnFinish) {
			AdTracker.trackEvent("drive_main_finish","finish driving session");
			TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
					"Axa_Drive::::Trip_paused--Finish_button",
					"Axa_Drive::::Viaje_pausado--Boton_finalizar",
					"drive_main_finish");
			// call button to finish session
			RecorderManager.getRecorderManager().stopDriving();

		}
		else if(id == R.id.btn_call_assistance) {
			//CALL_ASSISTANCE
			UtilsCall.callAssistance(getActivity(), this);
		}
	}

	// private methods

	private void updateUI() {
		
		try {
			
			// Recorder callbacks can arrive while the fragment is not attached, and then
			// getActivity would be null.
			if( !isAdded() )
				return;
			
			DriveRecorder.RecorderStatus status = RecorderManager.getRecorderManager().getDrivingService().getStatus();
			// The static recording flag of DilDrivingService overrides the service's status, so
			// the recording layout is shown whenever that flag is set.
			if(DilDrivingService.isRecording) status = DriveRecorder.RecorderStatus.RecorderStatusRecording;

			
			switch (status) {

			
			
			// Off and Prepared share one branch: it clears both flags, frees rotation, dismisses
			// the calibrating dialog and shows the start view.
			case RecorderStatusOff:
			case RecorderStatusPrepared:

				started = false;
				paused = false;
				if (!getActivity().getResources().getBoolean(R.bool.force_portrait))
					forceOrientation(SlideMenuActivity.OrientationTypes.FREE_ROTATION);

				if( calibratingProgress != null )
				{
					calibratingProgress.dismiss();
				}
				
				// show and hide appropriate views
				getActivity().setTitle(R.string.calibration_title_bar);
				// In the freemium build the driving view stays visible, because onStart has
				// already switched to it.
				if(!getActivity().getResources().getBoolean(R.bool.is_freemium_app)){	
					viewDriving.setVisibility(View.GONE);
					viewInitial.setVisibility(View.VISIBLE);
				}

				//HIDE BUTTON_CALL_ASSISTANCE
				btn_call_assistance.setVisibility(View.INVISIBLE);
				

				TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::New_trip_instructions",
						"Axa_Drive::::Instrucciones_nuevo_viaje",
						"drive_info");
				break;

			case RecorderStatusCalibrating:

				started = false;
				paused = false;

				// show and hide appropriate views
				getActivity().setTitle(R.string.calibration_title_bar);
				
				if( calibratingProgress == null )
				{
					calibratingProgress = new ProgressDialog(getActivity());
					calibratingProgress.setMessage(this.getString(R.string.calibration_calibrating));
					calibratingProgress.setCancelable(false);
					calibratingProgress.setCanceledOnTouchOutside(false);
					calibratingProgress.show();
				}
				
				if(!getActivity().getResources().getBoolean(R.bool.is_freemium_app)){	
					viewDriving.setVisibility(View.GONE);
					viewInitial.setVisibility(View.VISIBLE);
				}

				break;

				

			// The flags are set to started and not paused here, which is the state the timer
			// runnable needs to keep reposting itself.
			case RecorderStatusRecording:

				// ensure calibrating dialog hidden
				WebServicesUtil.hideConnectingDialog();

				started = true;
				paused = false;

				if( calibratingProgress != null )
				{
					calibratingProgress.dismiss();
				}
				
				// show and hide appropriate views
				getActivity().setTitle(R.string.app_name_capitalized);
				txtRecording.setText(R.string.new_session_recording);
				imgRecording.setImageResource(R.drawable.recording);
				viewDriving.setVisibility(View.VISIBLE);
				viewInitial.setVisibility(View.GONE);

				// update subviews state
				updateTime();
				updateDistance();
				// startAnimateTime first removes any pending tick, so repeated recording or
				// resumed callbacks never stack more than one timer.
				startAnimateTime();	
				
				showCallButton();
				break;
		
			// Shows the time once and does not restart the timer; a tick still pending sees paused
			// and does not repost.
			case RecorderStatusPaused:
			
				started = true;
				paused = true;

				if( calibratingProgress != null )
				{
					calibratingProgress.dismiss();
				}
				
				// show and hide appropriate views
				getActivity().setTitle(R.string.app_name_capitalized);
				txtRecording.setText(R.string.new_session_paused);
				imgRecording.setImageResource(R.drawable.icon_paused);
				viewDriving.setVisibility(View.VISIBLE);
				viewInitial.setVisibility(View.GONE);
				
				// update subviews state
				circlesView.update( 2, 0.0f );	
				updateTime();
				updateDistance();
				showCallButton();

				break;

			default:
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	//BUTTON_CALL_ASSISTANCE
	private void showCallButton() {
		// Changes visibility only when the button exists and is not already visible.
		if(btn_call_assistance != null &&btn_call_assistance.getVisibility() != View.VISIBLE)
			btn_call_assistance.setVisibility(View.VISIBLE);	
	}	

	private void actionCancelSession() {

		// On a confirmed cancel, cancelled is set before forceStopDriving(2) so the finish
		// callback skips ScoreFragment, and then the home screen opens; choosing to continue only
		// sends tracking events.
		final SessionCancelDialogFragment dialog = new SessionCancelDialogFragment();
		dialog.setListener(new SessionCancelDialogFragment.SessionCancelDialogListener() {

			@Override
			public void onCancelDialogResult(boolean cancelSession) {

				// dismiss dialog
				dialog.dismiss();

				if (cancelSession) {
					AdTracker.trackEvent("drive_main_cancel","cancel driving session");
					TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
								"Axa_Drive::::Cancel_pop-up--Delete_your_session_button",
								"Axa_Drive::::Pop-up_cancelar--Boton_cancelar_sesion",
								"drive_main_cancel_delete");
					cancelled = true;
					// stop driving
					RecorderManager.getRecorderManager().forceStopDriving(2);

					// switch to home screen
					switchToHome();

				} else {
					AdTracker.trackEvent("drive_main_cancel_continue","continue driving session");
					TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
								"Axa_Drive::::Cancel_pop-up--Continue_tour_trip_button",
								"Axa_Drive::::Pop-up_cancelar--Boton_continuar_sesion",
								"drive_main_cancel_continue");
				}

			}
		});

		// The dialog is shown through the activity's support fragment manager under a fixed tag.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		dialog.show(fm, "fragment_sessioncanceldialog");

	}

	// Timer animation handler

	private void startAnimateTime() {
		// Removing the callback first keeps at most one pending tick for this runnable.
		stopAnimateTime();
		timerHandler.postDelayed(timer, 1000);
	}

	private void stopAnimateTime() {
		timerHandler.removeCallbacks(timer);
	}

	private void updateTime() {
		long millis = RecorderManager.getRecorderManager().getDrivingService().getTime();
		// For 3723000 ms the hours are 1, the minutes are 123000 / 60000 = 2 and the seconds are
		// 3000 / 1000 = 3, giving "01:02:03"; a value of 100 hours or more prints with more than
		// two digits.
		long hours = millis / (1000 * 60 * 60);
		long minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (millis % (1000 * 60)) / 1000;
		String time = String.format(Locale.getDefault(),"%02d:%02d:%02d", hours, minutes, seconds);

		txtTime.setText(time);
	}

	/**
	 * Updates the time and reposts itself every second only while started and not paused; once
	 * either check fails the chain ends until startAnimateTime runs again.
	 */
	private final Runnable timer = new Runnable() {

		@Override
		public void run() {

			if( started && !paused )
			{
				updateTime();
				timerHandler.postDelayed(this, 1000);
			}

		}
	};

	// Distance animation handler
	private void updateDistance() {
		// Reads the total distance from the service; the overload with a parameter is also used
		// directly by the distance callback.
		double distance = RecorderManager.getRecorderManager().getDrivingService().getDistance();
		updateDistance(distance);
	}

	private void updateDistance(double distance) {
		txtDistance.setText(UtilsView.formatDistance(distance));
	}
	
	  /**
	    * Called when requesting user to enable location services
	    */
	@Override
	public void drivingRecorderRequestsEnableLocationServices() {
		
		// Shows a dialog that opens the system location settings, or goes home if the user taps
		// cancel; touching outside the dialog does not close it.
		if( isAdded() )
		{
			// retrieve activity instance
			final Activity activity = this.getActivity();

			// prepare dialog builder
			 AlertDialog.Builder builder =
					new AlertDialog.Builder(activity)
					.setTitle(R.string.new_session_enable_gps_title)
					.setMessage(R.string.new_session_enable_gps_message)
					.setPositiveButton(R.string.new_session_enable_gps_settings,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent myIntent = 
											new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
									activity.startActivity(myIntent);

								}
							})
					.setNegativeButton(R.string.general_cancel_button,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switchToHome();

								}
							});

			// show dialog
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();  
		}
	}
	
	/**
	 * Called after start calibrating the trip.
	 */
	@Override
	public void drivingRecorderStartedCalibrating() {
		updateUI();
	}
	
	/**
	 * Called after recorded started.
	 */
	@Override
	public void drivingRecorderStartedRecording() {
		updateUI();
	}
	
	/**
	 * Called after recorded paused.
	 */
	@Override
	public void drivingRecorderPausedRecording() {
		
		updateUI();
	}
	
	/**
	 * Called after recorded resumed
	 */
	@Override
	public void drivingRecorderResumedRecording() {
		
		updateUI();
	}
	
	/**
	 * Called after recording cancelled
	 */
	@Override
	public void drivingRecorderCancelledRecording() {

		// Only clears started, so the next timer tick stops reposting; the views are not changed
		// here.
		started = false;
	}
	
	/**
	 * Called after recording finished
	 */
	@Override
	public void drivingRecorderFinishedRecording() {

		try {

			// Opens the score screen through the main activity unless the user cancelled; any
			// exception, including a failed cast, is printed.
			if ( !cancelled ) {
				((SlideMenuActivity) Application.getMainActivity()).switchFragment(new ScoreFragment() );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void drivingRecorderUpdatedMotionData(DriveRecorder.WarningType type, float level) {

		// Ignores a null type and levels inside the dead zone of ±0.3: a level of 0.25 is dropped
		// and 0.4 updates the circles.
		if (type == null || (level >= -0.3f && level <= 0.3f) ) 
			return;

	Debugger.debug("memory", "drivingRecorderUpdatedMotionData --> " + type);
			
			// Turn maps to circle index 1, brake to 2 and acceleration to 3; any other type
			// changes nothing.
			switch (type) {
			
			case WarningTypeTurn:
				circlesView.update( 1, level );
				break;

			case WarningTypeBrake:
				circlesView.update( 2, level );
				break;

			case WarningTypeAcceleration:
				circlesView.update( 3, level );
				break;

			default:
				break;
			}
	}
		
	/**
	 * Called when location strength changed
	 */
	@Override
	public void drivingRecorderUpdatedLocationStrength(final DriveRecorder.LocationStrength strength) {
		
		//change UI thread operation
		if( getActivity()!=null ) {
			// Runs the image change on the UI thread, whatever thread delivers the callback. Only
			// a strong signal shows the GPS icon; every other strength shows the off image.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imgGps.setImageResource(strength == DriveRecorder.LocationStrength.LocationStrengthStrong ? R.drawable.gps : R.drawable.gps_off);
				}
			});
		}
	}
	
	@Override
	public void drivingRecorderExceededAcceleration(float lastAcc, DriveRecorder.WarningType type, float numOfRisk) {
		
	}

	@Override
	public void drivingRecorderUpdateProgress(int progress) {
		Debugger.debug("stop_automatic", "*******************************");
		if(progress_stop != null){
			// The bar becomes visible on the first progress update and then only its value
			// changes.
			if(progress_stop.getVisibility() != View.VISIBLE){
				progress_stop.setVisibility(View.VISIBLE);
			}
			progress_stop.setProgress(progress);	
		}		
	}

	@Override
	public void drivingRecorderHideProgress() {
		Debugger.debug("stop_automatic", "SI PROGRESS == VISIBLE --> LO ESCONDEMOS");
		// INVISIBLE hides the bar but keeps its space.
		if(progress_stop.getVisibility() == View.VISIBLE){
			Debugger.debug("stop_automatic", "**Escondemos progress!**");
			progress_stop.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * Called when the trip date is invalid
	 */
	
	@Override
			public void invalidDateOfTrip() {
				try {

					// Shows an error dialog whose OK button closes it and goes home; exceptions,
					// such as one raised when there is no activity, are printed.
					UtilsNotification.showDialogMessage(
							getActivity(),
							R.string.general_error,
							R.string.invalid_date_error_popup,
							R.string.general_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									// dissmiss dialog
									dialog.dismiss();

									// switch to home
									switchToHome();
								}
							});

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			// driver implementation

			/**
			 * Called when mock locations detected.
			 */
			@Override
			public void mockLocationDetected() {

				try {

					// Same flow as the invalid-date case: an error message, then home after OK.
					UtilsNotification.showDialogMessage(getActivity(),
							R.string.general_error,
							R.string.error_security_mock_locations_enabled,
							R.string.general_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// dissmiss dialog
									dialog.dismiss();

									// switch to home
									switchToHome();
								}
							});

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void drivingRecorderUpdatedDistance(double distance){
				// Pushed distance values are formatted straight into the text, without asking the
				// service.
				updateDistance(distance);
			}
			
			//CALL_ASSISTANCE
			@Override
			public void onBeginCall() {
				// Starting an assistance call ends the session through the finish button's path,
				// including its tracking event and stopDriving.
				onClick(btnFinish);
			}

}
