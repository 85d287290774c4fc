/*
 * Shows the driving score history as line charts built with the GraphView library, on a 0 to 300
 * vertical scale. The two public static initGraph overloads let other screens add a compact chart
 * to a ViewGroup they supply: one plots up to seven recent scores, the other plots up to ten
 * running averages. As an activity, the class shows a full-screen chart of every trip with date
 * labels, scrollable once there are seven or more. The trips come from the static handoff set by
 * setTrips when present, otherwise from Persistence.getTripsByDate. Ad and tag events are reported
 * on create and stop.
 */
package com.dalnetix.drivesmart.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.view.Window;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GraphicActivity extends Activity {
	private List<Trip> trips;
	private static final String TAG = GraphicActivity.class.getSimpleName();
	/**
	 * Static handoff between setTrips and the next onCreate, which reads it once and resets it to
	 * null.
	 */
	private static List<Trip> _trips;
	/**
	 * Caps the compact profile chart at 7 points, and is also the trip count at which the
	 * full-screen chart becomes scrollable.
	 */
	private static final int TRIPS_TO_SHOW =7;
	/**
	 * Caps the averages chart at 10 points.
	 */
	private static final int AVERAGES_TO_SHOW =10;

	/**
	 * Call before starting this activity to chart a given list instead of the persisted trips; the
	 * list is kept by reference, not copied.
	 */
	public static void setTrips(final ArrayList<Trip> trips) {
		GraphicActivity._trips = trips;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//BEGIN----- ADD TO TRACK ADS ------
		AdTracker.trackEvent("trips_chart", "Full screen trips chart");
		AdTracker.onActivityCreated(this);
		TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
				"My_profile::::Driving_score_evolution",
				"Mi_perfil::::Evolucion_puntuacion_conduccion", "session_detail_graph");
		//END----- ADD TO TRACK ADS ------

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_graphic);

		final ViewGroup graphic = (ViewGroup) findViewById(R.id.graphicView);
		// Without a handed-over list, the chart falls back to the persisted trips.
		if (GraphicActivity._trips == null) {
			this.trips = new ArrayList<Trip>();
			this.trips = Persistence.getTripsByDate();
		} else {
			this.trips = GraphicActivity._trips;
			// Clearing the handoff makes a later launch without setTrips read Persistence instead
			// of reusing this list.
			GraphicActivity._trips = null;
		}
		// Reverses in place, so a list passed to setTrips is itself reordered; the chart then
		// plots the opposite of the source order, index 0 at the left.
		Collections.reverse(this.trips);
		this.initGraph(this.trips, graphic);
	}

	@Override
	protected void onStart() {
		AdTracker.onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		//BEGIN----- ADD TO TRACK ADS ------
		AdTracker.onActivityStop(this);
		TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
				"Action",
				"My_profile::::Driving_score_evolution--Close_button",
				"Mi_perfil::::Evolucion_puntuacion_conduccion--Boton_cerrar", "session_detail_graph_close");
		//END----- ADD TO TRACK ADS ------

		super.onStop();
	}

	/**
	 * Initialization of profile graph
	 *
	 * @param trips
	 * @param graphic
	 * @param context
	 *
	 */
	public static void initGraph(final List<Trip> trips, final ViewGroup graphic, final Context context) {
		List<Trip> tripsAux =new ArrayList<Trip>();
		int numTripsToShow;

		if(trips.size()>TRIPS_TO_SHOW){
			numTripsToShow=TRIPS_TO_SHOW;
		}else{
			numTripsToShow=trips.size();
		}

		for(int i=0;i<numTripsToShow;i++){
			// Takes the first numTripsToShow trips in reverse order: with 10 trips, numTripsToShow
			// is 7, so x=0 gets trips[6] and x=6 gets trips[0]. An empty list gives an empty
			// series.
			tripsAux.add(trips.get((numTripsToShow -i)-1));
		}
		final GraphViewData[] data = new GraphViewData[numTripsToShow];
		for (int i = 0; i < numTripsToShow; i++) {
			// The cast to int drops the fraction of the score, so 187.9 is plotted as 187.
			data[i] = new GraphViewData(i, (int) tripsAux.get(i).getScoreGlobal());
		}
		final GraphViewSeries line = new GraphViewSeries("", new GraphViewSeriesStyle(Color.WHITE, 3), data);

		final GraphView graphView = new LineGraphView(context, "Profile");
		// Labels run top to bottom and must match the manual bounds of 300 to 0 set below, here in
		// steps of 100.
		graphView.setVerticalLabels(new String[] { String.format("%d", 300), String.format("%d", 200), String.format("%d", 100),
				String.format("%d", 0) });
		graphView.setManualYAxisBounds(300, 0);
		graphView.addSeries(line);
		graphView.getGraphViewStyle().setGridColor(Color.WHITE);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(context.getResources().getColor(R.color.blue));
		graphView.getGraphViewStyle().setVerticalLabelsColor(context.getResources().getColor(R.color.text_white));
		// Text size scales with screen width; a 720-pixel display gives 30.
		graphView.getGraphViewStyle().setTextSize(Application.displayWidth / 24);
		// One horizontal label per plotted point.
		graphView.getGraphViewStyle().setNumHorizontalLabels(numTripsToShow);

		graphic.addView(graphView);
	}

	/**
	 * Initialization of profile details graph
	 *
	 * @param trips
	 * @param criteria
	 * @param graphic
	 * @param context
	 *
	 */
	public static void initGraph(final List<Trip> trips, final Double criteria, final ViewGroup graphic, final Context context) {
		// Entry i is the mean score of trips i through the end, so entry 0 averages every trip.
		List<Double> avgs = getGraphicAveragesList(trips);
		List<Double> avgsAux =new ArrayList<Double>();
		int numTripsToShow;
		if(avgs.size()>AVERAGES_TO_SHOW){
			numTripsToShow=AVERAGES_TO_SHOW;
		}else{
			numTripsToShow=avgs.size();
		}

		for(int i=0;i<numTripsToShow;i++){
			// Keeps the first ten averages, those starting at indexes 0 to 9.
			avgsAux.add(avgs.get(i));
		}
		final GraphViewData[] data = new GraphViewData[numTripsToShow];
		for (int i = 0; i < numTripsToShow; i++) {
			data[i] = new GraphViewData(i, avgsAux.get(i).doubleValue());
		}
		final GraphViewSeries line = new GraphViewSeries("", new GraphViewSeriesStyle(Color.BLUE, 3), data);

		final GraphView graphView = new LineGraphView(context, "Summary");
		// Three evenly spaced labels: the top bound, the middle height 150, and 0.
		graphView.setVerticalLabels(new String[] { String.format("%d", 300), String.format("%d", 150),
				String.format("%d", 0) });
		graphView.setManualYAxisBounds(300, 0);
		graphView.addSeries(line);
		graphView.getGraphViewStyle().setGridColor(Color.GREEN);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(context.getResources().getColor(R.color.blue));
		graphView.getGraphViewStyle().setVerticalLabelsColor(context.getResources().getColor(R.color.grey_dark));
		graphView.getGraphViewStyle().setTextSize(Application.displayWidth / 35);
		graphView.getGraphViewStyle().setNumHorizontalLabels(numTripsToShow);

		graphic.addView(graphView);
	}

	/**
	 * Initialization of full screen profile graph
	 *
	 * @param trips
	 * @param graphic
	 *
	 */
	private void initGraph(final List<Trip> trips, final ViewGroup graphic) {
		// Unlike the compact charts, every trip is plotted, and each point gets a date label at
		// the same index.
		final GraphViewData[] data = new GraphViewData[trips.size()];
		final String[] horizontalData = new String[trips.size()];
		for (int i = 0; i < trips.size(); i++) {
			data[i] = new GraphViewData(i, (int) trips.get(i).getScoreGlobal());
			horizontalData[i] = this.formatDate(trips.get(i).getStartDate());
		}
		final GraphViewSeries line = new GraphViewSeries("", new GraphViewSeriesStyle(Color.WHITE, 3), data);

		final GraphView graphView = new LineGraphView(this, "");
		graphView.setVerticalLabels(new String[] { String.format("%d", 300), String.format("%d", 200), String.format("%d", 100),
				String.format("%d", 0) });
		graphView.setManualYAxisBounds(300, 0);
		graphView.setHorizontalLabels(horizontalData);
		graphView.addSeries(line);
		graphView.getGraphViewStyle().setGridColor(Color.WHITE);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(this.getResources().getColor(R.color.blue));
		graphView.getGraphViewStyle().setVerticalLabelsColor(this.getResources().getColor(R.color.text_white));
		graphView.getGraphViewStyle().setTextSize(Application.displayWidth / 24);

		// With seven or more trips, only the range from 0 to 7 is shown at once and the rest is
		// reached by scrolling.
		if (trips.size() >= TRIPS_TO_SHOW) {
			graphView.setViewPort(0, 7);
			graphView.getWidth();
			graphView.setScrollable(true);
		}
		graphic.addView(graphView);
	}

	/**
	 * Formatting date
	 *
	 * @param date
	 *
	 * @return date formatted in String
	 */
	private String formatDate(final Date date) {
		// The pattern comes from a string resource, so each locale can set its own date format;
		// DateFormat.format returns a CharSequence, hence the cast.
		return (String) DateFormat.format(this.getString(R.string.graph_date_format), date);
	}

	/**
	 * Average calculation
	 *
	 * @param trips
	 *
	 * @return averages
	 */
	private static List<Double> getGraphicAveragesList(final List<Trip> trips) {
		List<Double> avgsList = new ArrayList<Double>();

		// Computes one running average per index, so the list is as long as the trip list; an
		// empty list gives an empty result.
		for (int i = 0; i < trips.size(); i++) {
			double avg = getAvgFromTrips(trips, i);

			avgsList.add(avg);
		}
		return avgsList;
	}

	/**
	 * Average calculation
	 *
	 * @param index
	 *
	 * @return averages for each index
	 */

	private static Double getAvgFromTrips(final List<Trip> trips, final int index) {
		int trips_iteration = 0;
		double scores_accumulation = 0.0;
		// Sums from index to the end: for scores [100, 200, 300] and index 1 this gives (200 +
		// 300) / 2 = 250. Callers pass index below the size, so the divisor is at least 1.
		for (int i = index; i < trips.size(); i++) {
			scores_accumulation += trips.get(i).getScoreGlobal();
			trips_iteration++;
		}
		return scores_accumulation / trips_iteration;
	}

}
