/*
 * Stand-in for com.google.android.maps.ItemizedOverlay of the Google Maps (v1) add-on library:
 * an overlay of items, each drawn as its marker at its point; a tap on a marker goes to
 * onTap(index). Only the members the app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items from createItem for 0..size()-1. */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	/** Anchors the drawable's bottom centre on the point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		if (d != null) {
			int w = Math.max(d.getIntrinsicWidth(), 0);
			int h = Math.max(d.getIntrinsicHeight(), 0);
			d.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return d;
	}

	/** Anchors the drawable's centre on the point. */
	protected static Drawable boundCenter(Drawable d) {
		if (d != null) {
			int w = Math.max(d.getIntrinsicWidth(), 0);
			int h = Math.max(d.getIntrinsicHeight(), 0);
			d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
		return d;
	}

	private Drawable markerOf(Item item) {
		Drawable d = item.getMarker(0);
		return d != null ? d : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point xy = new Point();
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), xy);
			canvas.save();
			canvas.translate(xy.x, xy.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/** Hands a tap on an item's marker (the topmost first) to onTap(index). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point xy = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			Drawable marker = markerOf(item);
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), xy);
			Rect bounds = marker.getBounds();
			if (bounds.contains(tap.x - xy.x, tap.y - xy.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/** A tap on the item at index; true when taken. */
	protected boolean onTap(int index) {
		return false;
	}
}
