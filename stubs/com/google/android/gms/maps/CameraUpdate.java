/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves with this API.
 * Written from this app's calls (RouteViewHelper, RouteItem), not from the library's code: it
 * draws no map; it keeps what the app gives it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by {@link CameraUpdateFactory}: to a centre, or to fit bounds in an area.
 */
public final class CameraUpdate {

	final LatLng target;
	final LatLngBounds bounds;
	final int width, height, padding;

	CameraUpdate(LatLng target, LatLngBounds bounds, int width, int height, int padding) {
		this.target = target;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}
}
