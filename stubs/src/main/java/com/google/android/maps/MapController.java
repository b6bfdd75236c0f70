/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps (v1) add-on library:
 * moves and zooms its MapView (no animation). Only the members the app calls.
 */
package com.google.android.maps;

public final class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within 1 and the maximum; returns the level set. */
	public int setZoom(int level) {
		return mapView.setZoomLevel(level);
	}

	/** Zooms in as far as the spans (micro-degrees) still fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = mapView.getMaxZoomLevel();
		while (zoom > 1 && (mapView.spanToPixels(latSpanE6, zoom) > mapView.viewHeight()
				|| mapView.spanToPixels(lonSpanE6, zoom) > mapView.viewWidth())) {
			zoom--;
		}
		mapView.setZoomLevel(zoom);
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
