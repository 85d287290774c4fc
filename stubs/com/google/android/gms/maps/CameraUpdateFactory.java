/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves with this API.
 * Written from this app's calls (RouteViewHelper, RouteItem), not from the library's code: it
 * draws no map; it keeps what the app gives it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes {@link CameraUpdate}s.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Centres the camera on the point. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null, 0, 0, 0);
	}

	/** Fits the bounds, with padding pixels around them, in an area of width by height pixels. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(null, bounds, width, height, padding);
	}
}
