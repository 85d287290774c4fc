package com.dalnetix.drivesmart.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.fragment.ScoreFragment;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This class paint the sessions into a layout.
 * 
 */
public class SessionsView implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * The TAG.
	 */
	private static final String TAG = SessionsView.class.getSimpleName();
	
	/**
	 * The layout that contains all the sessions.
	 */
	private LinearLayout sessionsView;
	
	/**
	 * The parent Fragment.
	 */
	private SlideMenuFragment parentFragment;
	
	/**
	 * To inflate views.
	 */
	private LayoutInflater inflater;
	
	/**
	 * The list of the trips to load into the view.
	 */
	private List<Trip> trips;
	
	/**
	 * A TextView that will be visible if there are no trips to load.
	 */
	private TextView tv_no_sessions;
	
	/**
	 * The listener for the view callbacks.
	 */
	private OnSessionsViewCallback listener;
	
	/**
	 * Whether month headers are drawn above the trips.
	 */
	private boolean canCrateHeaders;
	
	/******************************************************************************************
	 * CONSTRUCTOR & SETTERS
	 *****************************************************************************************/
	/**
	 * The constructor for the view with all the stored trips, ordered by date.
	 * 
     * @param parentFragment the parent fragment
     * @param inflater The inflater for the view
	 */
	public SessionsView(SlideMenuFragment parentFragment, LayoutInflater inflater, OnSessionsViewCallback listener)
	{
		// Loads every stored trip in date order with month headers on. The order matters because
		// headers are only drawn where adjacent trips differ in month.
		this.parentFragment = parentFragment;
		this.inflater = inflater;
		this.listener = listener;
		canCrateHeaders = true;
		trips = Persistence.getTripsByDate();
		init(false);
	}
	
	/**
	 * The constructor for the view with the given trips (without headers).
	 * 
     * @param parentFragment the parent fragment
     * @param inflater The inflater for the view
	 */
	public SessionsView(SlideMenuFragment parentFragment, LayoutInflater inflater, List<Trip> trips, 
			boolean useInsuranceScore, OnSessionsViewCallback listener)
	{
		// Shows the caller's list without headers. The list is held by reference, so a deletion
		// removes the trip from the caller's list as well.
		this.parentFragment = parentFragment;
		this.inflater = inflater;
		this.trips = trips;
		this.listener = listener;
		canCrateHeaders = false;
		this.parentFragment = parentFragment;
		this.inflater = inflater;
		init(useInsuranceScore);
	}
	
	/**
	 * Init general objects to paint the SessionsView.
	 * 
	 * @param useInsuranceScore Change the score to inssurance score instead the driving score
	 */
	private void init(boolean useInsuranceScore)
	{
		// Both tracking events fire each time a SessionsView is built, not once per screen.
		AdTracker.trackEvent("sessions_list", "list of past sessions");
		TagCommanderCTagManager.sharedTCDemoTagManager()
		.clickEvent("Trips::::Trips_list", "Viajes::::Lista_viajes", "sessions_list");
		// Inflated with no parent, so the layout is not attached anywhere. The caller places it
		// using getSessionsView().
		sessionsView = (LinearLayout) inflater.inflate(R.layout.sessions_veiew_layout, null);
		tv_no_sessions = (TextView) sessionsView.findViewById(R.id.tv_no_sessions);
		
		// Must come after sessionsView and tv_no_sessions are assigned, because updateUI uses
		// both.
		updateUI(useInsuranceScore);
	}
	
	/**
	 * Return the view with all the sessions.
	 * 
	 * @return The layout with all the sessions.
	 */
	public View getSessionsView()
	{
		return sessionsView;
	}
	/******************************************************************************************
	 * SessionsView HANDLERS
	 *****************************************************************************************/
	@Override
	public void onClick(View v)
	{
		// The tag is the trip's index in trips, set on rl_trip while painting. Only driving-score
		// rows get this listener.
		int position = (Integer)v.getTag();
		Trip trip = trips.get(position);
		ScoreFragment f = new ScoreFragment();
		f.setTrip(trip);
		parentFragment.switchFragment(f);
	}
	
	@Override
	public boolean onLongClick(final View v)
	{
		// Returning true consumes the long press. The trip is deleted only if the delete button is
		// chosen; cancel does nothing.
		int position = (Integer)v.getTag();
		final Trip trip = trips.get(position);
		new AlertDialog.Builder(parentFragment.getActivity()).setTitle(R.string.my_sessions_delete_trip_title)
			.setMessage(R.string.my_sessions_delete_trip_message)
			.setNegativeButton(R.string.general_cancel_button, null)
			.setPositiveButton(R.string.general_delete_button, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						deleteTrip(trip);
					}
				}).show();
		
		return true;
	}
	
	/******************************************************************************************
	 * DELETE TRIP
	 *****************************************************************************************/
		
	/**
	 * Call the Web Service to delete this trip.
	 * 
	 * @param trip The trip to delete.
	 */
	private void deleteTrip(final Trip trip)
	{
		
		// The dialog is hidden on the error path below, or once the experience request answers. On
		// success it stays up through both requests.
		WebServicesUtil.showConnectingDialog(parentFragment.getActivity(), 
				R.string.message_connecting_connecting);
		
		WebServices.deleteTrip(trip, new WebServiceRequest.WebServicesCallback()
			{
				@Override
				public void onWebServiceResponse(WebServices.RequestType requestType,
						WebServices.ServiceError error, byte[] data, JSONObject result)
				{
					// The trip is removed locally only after the server reports no error.
					// Otherwise the database and the list are left as they were.
					if (error == WebServices.ServiceError.ServiceErrorNone)
					{
						deleteTripFromDatabase(trip);
						updateUserExperiencePoints();
					}
					else
					{
						WebServicesUtil.hideConnectingDialog();
						Toast.makeText(parentFragment.getActivity(), 
								R.string.alert_dialog_trip_not_deleted, Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	
	/**
	 * Get from the server the new experience points (trip driving score experience).
	 */
	private void updateUserExperiencePoints()
	{
		WebServices.getUserExperience(new WebServiceRequest.WebServicesCallback()
			{
				@Override
				public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error, byte[] data,
						JSONObject result)
				{
					// Points are saved only on success, but the dialog is hidden either way so it
					// is never left open.
					if (error == WebServices.ServiceError.ServiceErrorNone)
					{
						UserPoints newPoints = UtilsJSON.getUserPointsFromJSON(result);
						UserProfile user = Persistence.getUserProfile();
						user.setUserPoints(newPoints);
						Persistence.saveUserProfile(user);
					}
					WebServicesUtil.hideConnectingDialog();
				}
			});
	}
	
	/**
	 * Delete the trip from the local Database and update the view.
	 * 
	 * @param trip The trip to delete.
	 */
	private void deleteTripFromDatabase(Trip trip)
	{
		// Database first, then the in-memory list and the old rows (the empty text stays), then the
		// repaint, so the repaint sees the list without the trip. The repaint always uses
		// driving-score mode, whatever mode the view was built with.
		Persistence.deleteTrip(trip);
		trips.remove(trip);
		sessionsView.removeViews(1, sessionsView.getChildCount() - 1);
		updateUI(false);
		Toast.makeText(parentFragment.getActivity(), R.string.my_sessions_delete_trip_deleted, 
				Toast.LENGTH_SHORT).show();
	}
	
	/******************************************************************************************
	 * HEADERS
	 *****************************************************************************************/
	/**
	 * Returns the header position text (month and year of the posiion specified) 
	 * or null if the position is negative.
	 * 
	 * @param position Position of the header to get
	 * @return The text of the header.
	 */
	private String getItemHeaderText(int position)
	{
		// Returns null for position -1. The first row's text never equals null, so the first row
		// always gets a header.
		String text = null;
		if (position < 0)
			return text;
		
		Trip trip = trips.get(position);
		// Month name and four-digit year in the default locale, then upper-cased.
		SimpleDateFormat headerF = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
		text = headerF.format(trip.getStartDate());
		text = text.substring(0, 1) + text.substring(1);
		text = UtilsLanguage.toUpperCase(text, Locale.getDefault());
		return text;
	}
	
	/**
	 * Update the UI with a message if there are no trips to load or with the list of sessions
	 * if there is at least one.
	 */
	private void updateUI(boolean useInsuranceScore)
	{
		// For an empty list no paint task starts, so onSessionsLoaded is not called.
		if (trips.isEmpty())
			tv_no_sessions.setVisibility(View.VISIBLE);
		else
		{
			tv_no_sessions.setVisibility(View.GONE);
			new PaintSessionsiewAsync(useInsuranceScore).execute();
		}
	}
	/******************************************************************************************
	 * AsyncTASKS
	 ******************************************************************************************/
	/**
	 * Builds one row per trip and adds it to the sessions layout.
	 */
	private class PaintSessionsiewAsync extends AsyncTask<Void, Void, Void>
	{
		/**
		 * If must use insurance score.
		 */
		private boolean useInsuranceScore;
		
		/**
		 * The rows built in the background, added to the view on the UI thread.
		 */
		private final List<View> rows = new ArrayList<View>();
		
		/**
		 * The constructor.
		 * 
		 * @param useInsuranceScore If must use insurance score instead of driving score to paint 
		 * 	the view.
		 */
		public PaintSessionsiewAsync(boolean useInsuranceScore)
		{
			this.useInsuranceScore = useInsuranceScore;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Builds one row per trip, in list order.
				for (int i = 0; i < trips.size(); i++)
				{
					Trip trip = trips.get(i);
					View view = inflater.inflate(R.layout.list_item_trips, null);
					RelativeLayout rl_trip = (RelativeLayout) view.findViewById(R.id.rl_trip);
					TextView header = (TextView) view.findViewById(R.id.header);
					TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
					TextView txtDistance = (TextView) view.findViewById(R.id.txtDistance);
					TextView txtScore = (TextView) view.findViewById(R.id.txtScoreGlobal);
					
					// SET HEADER TEXT
					if (canCrateHeaders)
					{
						String headerText = getItemHeaderText(i);
						String previousHeaderText = getItemHeaderText(i - 1);
						// A header appears only where a trip's month-year differs from the
						// previous trip's. For trips in March, March, April, rows 0 and 2 get
						// headers. Unsorted lists repeat headers.
						boolean createHeader = (headerText.equals(previousHeaderText)) ? false : true;
						if (createHeader)
						{
							header.setVisibility(View.VISIBLE);
							header.setText(headerText);
						}
						else
							header.setVisibility(View.GONE);
					}
					else
						header.setVisibility(View.GONE);
					
					// SET DATE
					txtDate.setText(UtilsDate.formatMedium(trip.getStartDate()));
							
					// SET DISTANCE
					txtDistance.setText(UtilsView.formatDistance(trip.getTotalDistance(), 
							R.string.my_account_num_kms));
							
					// SET SCORE GLOBAL
					if (useInsuranceScore)
					{
						// Only insurance scores are padded to two digits: 7 shows "07", 12.4 shows
						// "12". Driving score 7 shows "7".
						if (Math.round(trip.getScoreInsurance()) < 10)
							txtScore.setText("0" + String.format("%.0f", trip.getScoreInsurance()));
						else
							txtScore.setText(String.format("%.0f", trip.getScoreInsurance()));
					}
					else
						txtScore.setText(String.format("%.0f", trip.getScoreGlobal()));
							
					// SET THE IMAGE ARROW
					if (useInsuranceScore)
					{
						View imgArrow = view.findViewById(R.id.imgArrow);
						imgArrow.setVisibility(View.INVISIBLE);
					}
					else
					{
						View imgArrow = view.findViewById(R.id.imgArrow);
						imgArrow.setVisibility(View.VISIBLE);
					}
					
					// SET THE IMAGE DRIVING SCORE
					if (useInsuranceScore)
					{
						View imgDrivingScore = view.findViewById(R.id.imgDrivingScore);
						imgDrivingScore.setVisibility(View.GONE);
					}
					else
					{
						View imgDrivingScore = view.findViewById(R.id.imgDrivingScore);
						imgDrivingScore.setVisibility(View.VISIBLE);
					}
					
					// SET VISIBILITY FOR THE INSURANCE SCORE
					if (useInsuranceScore)
					{
						View txtInsuranceScore = view.findViewById(R.id.txtInsuranceScore);
						txtInsuranceScore.setVisibility(View.VISIBLE);
					}
					else
					{
						View txtInsuranceScore = view.findViewById(R.id.txtInsuranceScore);
						txtInsuranceScore.setVisibility(View.GONE);
					}
					
					// SET THE RELATIVE LAYOUT
					if (useInsuranceScore)
					{
						// Insurance rows get no click listener and are disabled, so onClick only
						// ever sees driving-score rows.
						rl_trip.setEnabled(false);
						rl_trip.setClickable(false);
					}
					else
					{
						rl_trip.setOnClickListener(SessionsView.this);
						rl_trip.setOnLongClickListener(SessionsView.this);
						rl_trip.setEnabled(true);
						rl_trip.setClickable(true);
					}
					
					// IF THE TRIP IS PENDING DIL, PAINT THE TEMPORARY SCORE COLOR AT THE BACKGROUND
					if (trip.isPendingDIL())
						rl_trip.setBackgroundColor(Application.getContext().getResources()
								.getColor(R.color.temporary_score));
					else
						rl_trip.setBackgroundColor(Application.getContext().getResources()
								.getColor(R.color.text_white));
					
					// The row index used by onClick and onLongClick to look up the trip. It stays
					// valid only while trips is unchanged.
					rl_trip.setTag(i);
					rows.add(view);
				}
			}
			catch (Exception e)
			{
				// An exception stops building the remaining rows. Rows already built are shown, and
				// onPostExecute still runs.
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs after every paint task, including the repaint after a deletion.
			for (View row : rows)
				sessionsView.addView(row);
			listener.onSessionsLoaded();
		}	
	}
	
	/**
	 * The listener for the callbacks of the view.
	 */
	public interface OnSessionsViewCallback
	{
		/**
		 * Called on the main thread once the rows have been added.
		 */
		public void onSessionsLoaded();
	}
}
