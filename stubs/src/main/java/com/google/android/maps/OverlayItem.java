/*
 * Stand-in for com.google.android.maps.OverlayItem of the Google Maps (v1) add-on library:
 * one item of an ItemizedOverlay, a point with its marker. Only the members the app calls.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The marker set by setMarker (null when none: the overlay's default marker is used). */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
