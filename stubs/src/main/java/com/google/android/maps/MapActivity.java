/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps (v1) add-on library:
 * the activity base class that hosts a MapView. Only the members the app calls.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
