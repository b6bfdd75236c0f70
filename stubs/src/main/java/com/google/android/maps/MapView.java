/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps (v1) add-on library (the app
 * looks this class up by name to know the maps library is there). No map tiles are rendered: a
 * plain background (one colour for map, another for satellite) under the overlays, with a plain
 * linear projection of latitude/longitude around the centre at the zoom level. It keeps centre,
 * zoom and satellite state, lays out its child views (MODE_MAP children at their point), draws
 * its overlays, pans on a drag and hands a tap to the overlays (newest first).
 * Only the members the app calls.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MAX_ZOOM = 21;
	/** Width of the whole world (360 degrees) in pixels at zoom level 0. */
	private static final double WORLD_PIXELS = 256.0;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new LinearProjection();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite;
	private float downX;
	private float downY;
	private boolean dragging;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	int setZoomLevel(int level) {
		zoom = Math.max(1, Math.min(level, MAX_ZOOM));
		requestLayout();
		invalidate();
		return zoom;
	}

	void setMapCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			requestLayout();
			invalidate();
		}
	}

	/** Pixels per micro-degree at a zoom level. */
	private static double scale(int level) {
		return WORLD_PIXELS * Math.pow(2, level) / 360e6;
	}

	double spanToPixels(int spanE6, int level) {
		return Math.abs(spanE6) * scale(level);
	}

	/** The view's width, or the screen's before the view is laid out. */
	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	private final class LinearProjection implements Projection {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double s = scale(zoom);
			out.x = (int) Math.round(viewWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * s);
			out.y = (int) Math.round(viewHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * s);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double s = scale(zoom);
			int lon = (int) Math.round(center.getLongitudeE6() + (x - viewWidth() / 2.0) / s);
			int lat = (int) Math.round(center.getLatitudeE6() - (y - viewHeight() / 2.0) / s);
			return new GeoPoint(lat, lon);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(sizeOf(widthMeasureSpec), sizeOf(heightMeasureSpec));
	}

	/** A map takes all the room it is given. */
	private static int sizeOf(int spec) {
		return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? (int) WORLD_PIXELS : MeasureSpec.getSize(spec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).mode == LayoutParams.MODE_MAP && ((LayoutParams) lp).point != null) {
				LayoutParams mlp = (LayoutParams) lp;
				Point p = projection.toPixels(mlp.point, null);
				int horizontal = mlp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = mlp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				x = horizontal == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : horizontal == Gravity.RIGHT ? p.x - w : p.x;
				y = vertical == Gravity.CENTER_VERTICAL ? p.y - h / 2 : vertical == Gravity.BOTTOM ? p.y - h : p.y;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(0x3d, 0x55, 0x3a) : Color.rgb(0xf2, 0xef, 0xe9));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging || Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				dragging = true;
				// the point under the finger stays under it
				Point c = projection.toPixels(center, null);
				setMapCenter(projection.fromPixels(c.x - (int) (event.getX() - downX), c.y - (int) (event.getY() - downY)));
				downX = event.getX();
				downY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> list = new ArrayList<Overlay>(overlays);
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).onTap(p, this)) {
						break;
					}
				}
				invalidate();
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Where a child view stands: at a point of the map (MODE_MAP), aligned by a Gravity. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int mode;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.alignment = alignment;
		}
	}
}
