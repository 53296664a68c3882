/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): an Activity that hosts a
 * MapView. It draws nothing.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
