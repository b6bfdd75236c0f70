/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps (v1) add-on library:
 * something drawn over a MapView that may take taps. Only the members the app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at the given point; true when the overlay took it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
