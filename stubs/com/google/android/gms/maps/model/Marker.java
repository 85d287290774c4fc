/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves with this API.
 * Written from this app's calls (RouteViewHelper, RouteItem), not from the library's code: it
 * draws no map; it keeps what the app gives it.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on a map, made by the map from {@link MarkerOptions}.
 */
public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private final float anchorU, anchorV;
	private final Collection<Marker> markers;
	private boolean infoWindowShown;

	/**
	 * @param markers the markers of the map that holds this one
	 */
	public Marker(MarkerOptions options, Collection<Marker> markers) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
		this.markers = markers;
	}

	/** Takes this marker off its map. */
	public void remove() {
		markers.remove(this);
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
