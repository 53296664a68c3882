/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): a view that draws no map but
 * keeps its overlays, centre and zoom level.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	/**
	 * Both zoom-control methods have empty bodies here, whereas in the add-on they show or enable
	 * the built-in zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}
}
