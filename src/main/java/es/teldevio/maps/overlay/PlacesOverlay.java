/*
 * A map marker item that also carries the POI it was built from, so a tap handler can reach the
 * full point data.
 */
package es.teldevio.maps.overlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import es.teldevio.beans.POI;

public class PlacesOverlay extends OverlayItem {

	private POI poi;

	public PlacesOverlay(GeoPoint geo, String titulo, String snippet, POI poi) {
		super(geo, titulo, snippet);
		this.poi = poi;
	}

	public POI getPOI() {
		return this.poi;
	}

}
