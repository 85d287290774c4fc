/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves with this API.
 * Written from this app's calls (RouteViewHelper, RouteItem), not from the library's code: it
 * draws no map; it keeps what the app gives it.
 */
package com.google.android.gms.maps;

/**
 * The map's controls settings.
 */
public class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
