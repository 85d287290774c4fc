/*
 * Fills a trip's result screen: a map with the driven path and warning markers, plus a list of
 * those warnings. updateTripOnMap sets the date and distance header, then either starts
 * PrepareMapTask at once or asks EventsManager to prepare the events file, which calls back
 * onTripUpdated to start the task. The task reads and decrypts the path and events files in the
 * background into a TripData, then on the main thread draws the path, adds markers, fills the list
 * sorted by distance and centres the camera. List rows and markers are linked through their shared
 * index in _mapEvents.
 */
package com.dalnetix.drivesmart.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.encryption.EncryptionManager;
import com.dalnetix.drivesmart.model.RouteItem;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.recorder.DataLogger;
import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.dalnetix.drivesmart.recorder.events.EventsManager;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.view.RouteListAdapter;
import com.dalnetix.drivesmart.view.fragment.RouteMapFragment;
import com.dalnetix.drivesmart.view.fragment.ScoreFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("InflateParams")
public class RouteViewHelper implements AdapterView.OnItemClickListener, GoogleMap.OnMarkerClickListener,
		EventsManager.CallbackEvents {

	private static final String TAG = "RouteViewHelper";
	private static final String FINISH_LINE = "==";

	private ListView _listViewRoute;
	private SupportMapFragment _mapFragment;
	private GoogleMap _map;

	private SlideMenuFragment _fragment;
	private TextView _txtDateRoute;
	private TextView _txtDistanceRoute;
	private ImageView _iconExpand;
	private RouteListAdapter _routeListAdapter;

    /**
     * Starts true and is only ever set false, after a finished task finds neither events nor a
     * path.
     */
    private boolean areRoutesAvailable = true;
	/**
	 * Holds one item per drawn warning marker in the same order as the list adapter's rows;
	 * onItemClick and onMarkerClick both rely on that index match.
	 */
	public final List<RouteItem> _mapEvents = new ArrayList<RouteItem>();

	private final View progress_loading_events;
	/**
	 * Set true only once the map-fragment removal has been committed.
	 */
	private boolean isDestroyed = false;

	/**
	 * Each updateTripOnMap replaces it; a prepare task works on the instance that was current
	 * when the task was created.
	 */
	private TripData _tripData;


    private FrameLayout 		fl_map;
                                

	@SuppressLint("DefaultLocale")
	public RouteViewHelper(final Trip _trip, SlideMenuFragment fragment, final View mView, int fl_mapId) {
		Debugger.debug(TAG, "*** Creating RouteViewHelper ***");

		this._fragment = fragment;
		this.isDestroyed = false;
		
		_listViewRoute = (ListView) mView.findViewById(R.id.listViewRoute);
		progress_loading_events = mView.findViewById(R.id.progress_loading_events);
		_txtDateRoute = (TextView) mView.findViewById(R.id.txtDateRoute);
		_txtDistanceRoute = (TextView) mView.findViewById(R.id.txtDistanceRoute);
		_iconExpand = (ImageView) mView.findViewById(R.id.iconExpand);
		
		try {
			Debugger.debug(TAG, "Creating map");

            // If the fragment isn't found or the map isn't ready, the exception skips the rest of
            // this block, so no trip is drawn and listeners stay unset.
            _mapFragment = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(fl_mapId));
            _map = _mapFragment.getMap();
			
			_map.setOnMarkerClickListener(this);
			_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			_map.setMyLocationEnabled(false);
			_map.getUiSettings().setZoomControlsEnabled(false);
			_map.getUiSettings().setCompassEnabled(true);
			// Marker popups use the custom layout from PopupAdapter below.
			_map.setInfoWindowAdapter(new PopupAdapter(fragment.getActivity().getLayoutInflater()));
			
			updateTripOnMap(_trip);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("DefaultLocale")
	public void updateTripOnMap(final Trip _trip) {

		try {
			Debugger.debug(TAG, "Updating routeView helper");
			// A null trip leaves the previous TripData and drawing untouched.
			if (_trip == null) {
				return;
			}
			// A fresh TripData per call lets a task started for an earlier trip notice in
			// onPostExecute that it's stale and draw nothing.
			_tripData = new TripData();
			_tripData.trip = _trip;

			if (_iconExpand != null) {
				// The listener is replaced on each update, so the expand icon always opens the
				// most recent trip.
				_iconExpand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.iconExpand) {
							RouteMapFragment f = new RouteMapFragment();
							f.setTrip(_trip);
							_fragment.doAddFragment(f);
						}
					}
				});
			}

			if (_txtDateRoute != null && _trip.getStartDate() != null) {
				String date = UtilsDate.formatLong(_trip.getStartDate());
				_txtDateRoute.setText(date);
			}

			if (_txtDistanceRoute != null) {
				_txtDistanceRoute.setText(UtilsView.formatDistance(_trip.getTotalDistance(),
						R.string.my_account_num_kms));
			}

			// When events aren't prepared yet, EventsManager is given this helper as callback and
			// drawing starts in onTripUpdated.
			if (EventsManager.getInstance().areEventsPrepared(_trip)) {
				prepareMapAsync(_trip);
			} else {
				Debugger.debug(TAG, "Events file not found");
				EventsManager.getInstance().prepareEvents(_trip, this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prepareMapAsync(Trip _trip) {
		// The task captures whichever TripData is current when it is created here.
		PrepareMapTask task = new PrepareMapTask();
		task.execute(_trip);
	}
	
	public void onDestroyView() {
		try{
			FragmentTransaction ft = _fragment.getActivity().getSupportFragmentManager().beginTransaction();
			Debugger.debug(TAG, "*** Removing map Fragment ***");
			// Committing after the activity has saved its state throws IllegalStateException; then
			// isDestroyed stays false.
			ft.remove(_mapFragment);
			ft.commit();
			isDestroyed = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Debugger.debug(TAG, "IllegalStateException: " + e);
		} catch (Exception e) {
			e.printStackTrace();
			Debugger.debug(TAG, "Exception: " + e);
		}
	}
	
	public boolean isMapDestroyed() {
		return isDestroyed;
	}
	
	private void createPath(TripData _tripData) {
		
		List<LatLng> pathPoints = new ArrayList<LatLng>();

		String fileStr = null;
		try {
			fileStr = UtilsFile.getStringFromFile(DataLogger.getPathFile(_tripData.trip));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileStr == null) {
			Debugger.debug(TAG, "No route file");
			_tripData.hasPath = false;
		} else {
			String[] lines = null;
			try {
				// Records are separated by a newline followed by "----"; each one is decrypted on
				// its own.
				lines = fileStr.split("\n----");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (lines != null) {
				for (String line : lines) {
					try {
						// If decryption throws, the raw record text is parsed as it is.
						line = EncryptionManager.getInstance().decrypt(line);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Field 1 is latitude and field 2 longitude, so "x;41.38;2.17" gives the point
					// (41.38, 2.17); records with fewer than three fields or unparsable numbers
					// are skipped.
					String[] values = line.split(";");
					if (values.length >= 3) {
						try {
							double latitude = Double.parseDouble(values[1]);
							double longitude = Double.parseDouble(values[2]);
							LatLng latLng = new LatLng(latitude, longitude);
							pathPoints.add(latLng);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// With no usable points, hasPath stays false and polyline stays null, which addPath
			// and centerMap check.
			if (pathPoints.isEmpty()) {
				Debugger.debug(TAG, "No points in route file");
			} else {
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		        for (LatLng latLng : pathPoints) {
		        	bounds.include(latLng);
		        }
				
		        _tripData.polyline = new PolylineOptions().color(Color.BLUE).addAll(pathPoints);
		        _tripData.bounds = bounds.build();
		        _tripData.hasPath = true;
			}
		}
		
	}
	
	private void createEvents(TripData _tripData) {

		List<RouteItem> events = new ArrayList<RouteItem>();

        try {
            String fileStr =  UtilsFile.getStringFromFile(DataLogger.getEventsFile(_tripData.trip));

            if (fileStr == null) {
                Debugger.debug(TAG, "No events file");
                return;
            }
            // Here records are separated by "----" alone; split returns an empty array only when
            // the text consists solely of separators, and then the whole file is decrypted and
            // split by line instead.
            String[] lines = fileStr.split("----");
            if (lines.length == 0) {
                fileStr = EncryptionManager.getInstance().decrypt(fileStr);
                lines = fileStr.split("\n");

            }
            for (String line : lines) {
                // A decryption failure here jumps to the outer catch, ending the loop; events
                // parsed before it are still kept by the block below.
                line = EncryptionManager.getInstance().decrypt(line);
                String[] values = line.split(";");
                // Fields: 1 latitude, 2 longitude, 3 warning type, 4 warning level, 7 distance,
                // optional 8 title. Reading field 7 means a line with fewer than eight fields ends
                // in the inner catch and is dropped.
                if (values.length >= 5) {
                    try {
                        double latitude = Double.parseDouble(values[1]);
                        double longitude = Double.parseDouble(values[2]);
                        DriveRecorder.WarningType warningType = UtilsAlgorithm.getWarningTypeByDilString(values[3]);
                        DriveRecorder.WarningLevel warningLevel = UtilsAlgorithm.getWarningLevelByDilString(values[4]);
                        double distance = Double.parseDouble(values[7]);
                        LatLng latLng = new LatLng(latitude, longitude);
                        String title = "";
                        if (values.length > 8) {
                            title = values[8];
                        }

                        RouteItem item = new RouteItem();
                        item.setWarningLevel(warningLevel);
                        item.setWarningType(warningType);
                        item.setDistance(distance);
                        item.setCoordinates(latLng);
                        item.setItemTitle(title);

                        events.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
         }catch (Exception e){
            e.printStackTrace();
        }

		try {
			LatLngBounds.Builder event_bounds = new LatLngBounds.Builder();
			for (RouteItem routeItem : events) {
				event_bounds.include(routeItem.getCoordinates());
			}

			// Events are added before build runs, because build throws when no point was included;
			// with zero events the list stays empty and event_bounds stays null.
			_tripData.events.addAll(events);
			_tripData.event_bounds = event_bounds.build();
		} catch (Exception e) {
			e.printStackTrace();
        }
	}

	private void addEvents() {
		try {
			if (_tripData.events != null) {
				List<RouteItem> events = new ArrayList<RouteItem>();
				for (RouteItem item : _tripData.events) {

					LatLng latLng = item.getCoordinates();
                    DriveRecorder.WarningType warningType = item.getWarningType();
 					// Speed warnings and warnings with level None get no marker or list row.
 					if (warningType != DriveRecorder.WarningType.WarningTypeSpeed) {
						DriveRecorder.WarningLevel warningLevel = item.getWarningLevel();
						double distance = item.getDistance();

						if (warningLevel != DriveRecorder.WarningLevel.WarningLevelNone) {

							// Only the last kept event is compared, so just consecutive events at
							// identical coordinates are merged.
							if (!events.isEmpty()) {
								RouteItem last = events.get(events.size() - 1);
								if (last.getCoordinates().equals(latLng)) {
									// The later event wins only when its level comes later in
									// WarningLevel's declaration order; its predecessor's marker
									// is removed from the map.
									if (warningLevel.ordinal() > last.getWarningLevel().ordinal()) {
										last.getMarker().remove();
										events.remove(last);
									} else {
										continue;
									}
								}
							}

							int titleId = getEventTitle(warningLevel, warningType);
							int iconId = getEventPin(warningLevel);


							// The anchor puts the pin's tip near its bottom centre on the event
							// position; the snippet shows the event's distance.
							Marker marker = _map.addMarker(new MarkerOptions()
									.position(latLng)
									.title(_fragment.getString(titleId))
									.snippet(UtilsView.formatDistance(distance, R.string.route_km_num))
									.icon(BitmapDescriptorFactory.fromResource(iconId))
									.anchor(0.5f, 0.9f));
							RouteItem ri = new RouteItem();
							ri.setWarningLevel(warningLevel);
							ri.setWarningType(warningType);
							ri.setDistance(distance);
							ri.setCoordinates(latLng);
							ri.setMarker(marker);
							ri.setItemTitle(item.getItemTitle());
							events.add(ri);
						}
					}
					// Refilled after each item, so when the loop ends it holds every kept event in
					// file order.
					_mapEvents.clear();
					_mapEvents.addAll(events);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addPath() {
		if (_map != null) {
			// Clearing the map also removes any earlier warning markers, so this must run before
			// addEvents.
			_map.clear();
		}
		if (_map != null && _tripData.polyline != null) {
			_map.addPolyline(_tripData.polyline);

			// polyline is only set with at least one point, so the first and last points exist; a
			// one-point path puts both flags on the same spot.
			_map.addMarker(new MarkerOptions()
					.position(_tripData.polyline.getPoints().get(0))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.startflag))
					.anchor(0.18f, 0.94f));

			_map.addMarker(new MarkerOptions()
					.position(_tripData.polyline.getPoints().get(_tripData.polyline.getPoints().size()-1))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.endflag))
					.anchor(0.18f, 0.94f));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes _mapEvents directly because the adapter was built from that list after
		// sorting.
		Marker marker = _mapEvents.get(position).getMarker();
		if (marker != null) {
			marker.showInfoWindow();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());			
			_map.animateCamera(cameraUpdate);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		for (int i = 0; i < _mapEvents.size(); i++) {
			RouteItem item = _mapEvents.get(i);
			// Markers are matched by identity; the start and end flags match nothing, so no scroll
			// happens for them.
			if (item.getMarker() == marker) {
				_listViewRoute.smoothScrollToPosition(i);
				break;
			}
		}
		// Returning false keeps the map's default behaviour of opening the info window and moving
		// the camera to the marker.
		return false;
	}
	
	/**
	 * Level picks high, medium or low (anything else, including None); type picks acceleration,
	 * brake or turn for every other type. For example Medium with Brake gives route_brake_medium.
	 */
	public static int getEventTitle(DriveRecorder.WarningLevel level, DriveRecorder.WarningType type) {		
		return level == DriveRecorder.WarningLevel.WarningLevelHigh ? 
                (type == DriveRecorder.WarningType.WarningTypeAcceleration ? R.string.route_acceleration_high : (type == DriveRecorder.WarningType.WarningTypeBrake ? R.string.route_brake_high : R.string.route_turn_high)):
                (level == DriveRecorder.WarningLevel.WarningLevelMedium ? 
                (type == DriveRecorder.WarningType.WarningTypeAcceleration ? R.string.route_acceleration_medium : (type == DriveRecorder.WarningType.WarningTypeBrake ? R.string.route_brake_medium : R.string.route_turn_medium)):
                (type == DriveRecorder.WarningType.WarningTypeAcceleration ? R.string.route_acceleration_low : (type == DriveRecorder.WarningType.WarningTypeBrake ? R.string.route_brake_low : R.string.route_turn_low)));
	}
	
	/**
	 * Any level other than High or Medium gets the yellow pin.
	 */
	public static int getEventPin(DriveRecorder.WarningLevel level) {
		switch (level) {
        case WarningLevelHigh:			
			return R.drawable.pin_map_red;
        case WarningLevelMedium:
			return R.drawable.pin_map_orange;
		default:
			return R.drawable.pin_map_yellow;
		}
	}

	/**
	 * Any level other than High or Medium gets the low colour.
	 */
	public static int getEventColor(DriveRecorder.WarningLevel level) {
		switch (level) {
        case WarningLevelHigh:
			return R.color.circles_high;
        case WarningLevelMedium:
			return R.color.circles_medium;
		default:
			return R.color.circles_low;
		}
	}

	@Override
	public void onTripUpdated(Trip tripUpdated) {
		Debugger.debug(TAG, "-- RouteViewHelper - onTripUpdated --");
		prepareMapAsync(tripUpdated);
	}
	
    /**
     * Shows the no-route dialog each time it is called while no route is available.
     */
    public boolean checkRoutesAvailable() {
        if (!areRoutesAvailable) {
            showNotRoutesAvailable();
        }
        return areRoutesAvailable;
    }

    private void showNotRoutesAvailable() {
        if (_fragment != null) {
            new AlertDialog.Builder(_fragment.getActivity())
                    .setTitle(R.string.results_no_route_title)
                    .setMessage(R.string.results_no_route_message).setCancelable(false)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

	private class PrepareMapTask extends AsyncTask<Trip, Void, Void> {
		/**
		 * Captured when the task is created on the calling thread, so a later updateTripOnMap
		 * can't change what this task fills.
		 */
		private final TripData data = _tripData;

		@Override
		protected Void doInBackground(Trip... params) {
			Debugger.debug(TAG, "*** PrepareMapAsyncTask to get Paths and events ***");
			// Both readers run off the main thread and only write into data; map and views are
			// touched only in onPostExecute.
			createPath(data);
			createEvents(data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// If the fragment is no longer attached or a newer trip replaced this one, nothing is
			// drawn and the list stays hidden.
			if (_fragment != null && _fragment.isAdded() && data == _tripData) {

				// Path before events, because addPath clears the whole map.
				addPath();
				addEvents();

				if (progress_loading_events != null)
					progress_loading_events.setVisibility(View.GONE);
				if (_listViewRoute != null)
					_listViewRoute.setVisibility(View.VISIBLE);

				// Sorting by distance ascending happens after markers are added and before the
				// adapter is built, so row positions and _mapEvents indexes stay aligned.
				if (_listViewRoute != null && _mapEvents != null && !_mapEvents.isEmpty()) {
					Collections.sort(_mapEvents, new Comparator<RouteItem>() {
						@Override
						public int compare(RouteItem s1, RouteItem s2) {
							return Double.compare(s1.getDistance(), s2.getDistance());
						}
					});
					_routeListAdapter = new RouteListAdapter(_fragment.getActivity(), _mapEvents);
					_listViewRoute.setAdapter(_routeListAdapter);
					_listViewRoute.setOnItemClickListener(RouteViewHelper.this);
				}

				// Called after the list is filled, and only for the current trip.
				centerMap();

				if ((_tripData.events == null || _tripData.events.size()<1) && _tripData.polyline == null) {
	                areRoutesAvailable = false;
	            }

	            // The warning is shown automatically only on a ScoreFragment whose analysis isn't
	            // checked.
	            if (!areRoutesAvailable && _fragment != null && _fragment instanceof ScoreFragment && !((ScoreFragment) _fragment).isAnalysisChecked()) {
	                showNotRoutesAvailable();
	            }
			}
			Debugger.debug(TAG, "*** onPostExecute DONE! ***");
		}
	}
	private void centerMap() {
		// The full screen size stands in for the map size, which lets newLatLngBounds work before
		// the map view has been laid out.
		int width = _fragment.getResources().getDisplayMetrics().widthPixels;
		int height =  _fragment.getResources().getDisplayMetrics().heightPixels;

		// The path takes priority; events are the fallback, and with neither the camera isn't
		// moved.
		if (_tripData.hasPath) {
			// offset from edges of the map in pixels
			_map.moveCamera(CameraUpdateFactory.newLatLngBounds(_tripData.bounds, width, height, 50));
		} else if (_tripData.event_bounds != null) {
			// offset from edges of the map in pixels
			_map.moveCamera(CameraUpdateFactory.newLatLngBounds(_tripData.event_bounds, width, height, 100));
		}
	}

	/**
	 * Filled by the background task and read on the main thread. hasPath is true only once
	 * polyline and bounds are both set.
	 */
	private class TripData {
		public Trip trip;
		public boolean hasPath;
		public PolylineOptions polyline;
		public LatLngBounds bounds;
		public final List<RouteItem> events = new ArrayList<RouteItem>();
		public LatLngBounds event_bounds;
	}

	class PopupAdapter implements GoogleMap.InfoWindowAdapter {
		LayoutInflater inflater = null;

		PopupAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null here makes the map use its default frame with the contents below.
			return (null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			View popup = inflater.inflate(R.layout.map_marker_popup, null);

			TextView tv = (TextView) popup.findViewById(R.id.title);
			tv.setText(marker.getTitle());
			tv = (TextView) popup.findViewById(R.id.snippet);
			tv.setText(marker.getSnippet());
			
			// A marker without a title, like the start and end flags, gets null and so falls back
			// to the default contents.
			if(marker.getTitle() == null || marker.getTitle().isEmpty()) {
				popup = null;
			} 
			return (popup);
		}
	}
}
