/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): a layer of a MapView. It
 * draws nothing; a tap that it does not handle returns false.
 */
package com.google.android.maps;

public abstract class Overlay {

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
