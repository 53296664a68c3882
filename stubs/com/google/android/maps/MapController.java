/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): moves its MapView's centre
 * and zoom level, at once (there is no animation).
 */
package com.google.android.maps;

public class MapController {

	GeoPoint center;
	int zoom = 1;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int level) {
		zoom = Math.max(1, Math.min(21, level));
		return zoom;
	}
}
