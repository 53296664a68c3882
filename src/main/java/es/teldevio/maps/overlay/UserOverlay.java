/*
 * Adds nothing to OverlayItem: it passes the point, title and snippet straight through, which
 * gives user markers a type of their own.
 */
package es.teldevio.maps.overlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A map marker of the user's own position.
 */
public class UserOverlay extends OverlayItem {

	public UserOverlay(GeoPoint geo, String titulo, String snippet) {
		super(geo, titulo, snippet);
	}
}
