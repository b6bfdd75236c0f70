/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps (v1) add-on library.
 * Converts between points on the map and pixels of the MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Pixels of the point in the view; fills out, or a new Point when out is null. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
