/*
 * Mutable holder for one point along a route: its coordinates, distance, title, the map marker
 * drawn for it, and a warning level and type taken from DriveRecorder's enums. Fields start null
 * or 0 and are filled only through the setters. Nothing here ties the marker to the coordinates,
 * so callers must keep the two consistent.
 */
package com.dalnetix.drivesmart.model;

import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class RouteItem{

	private double distance;
	private LatLng coordinates;
	private Marker marker;
	private String itemTitle;
	private DriveRecorder.WarningLevel warningLevel;
	private DriveRecorder.WarningType warningType;
	
	public DriveRecorder.WarningLevel getWarningLevel() {
		return warningLevel;
	}
	public void setWarningLevel(DriveRecorder.WarningLevel warningLevel) {
		this.warningLevel = warningLevel;
	}
	public DriveRecorder.WarningType getWarningType() {
		return warningType;
	}
	public void setWarningType(DriveRecorder.WarningType warningType) {
		this.warningType = warningType;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public LatLng getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(LatLng coordinates) {
		this.coordinates = coordinates;
	}
	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	public String getItemTitle() {
		return itemTitle;
	}
	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}
	
}
