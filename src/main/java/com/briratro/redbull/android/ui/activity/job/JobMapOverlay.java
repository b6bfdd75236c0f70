/*
 * Draws one marker per map point, each holding one or more jobs, and shows a balloon listing those
 * jobs when a marker is tapped. The icon follows the first job's status, and points with several
 * jobs get their count drawn above the pin. Taps toggle one shared balloon: tapping the marker it
 * shows hides it, and any other tap rebinds it and places it just above the tapped point. A
 * balloon passed to setBalloon is treated as already attached to the map.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.List;

/*
 * map overlay for job status events
 */
public final class JobMapOverlay extends ItemizedOverlay {
	private Context context;
	private MapView mapView;
	private List items;
	private JobMapBalloon balloon;
	/**
	 * True when the balloon is taken to be a child of the map already, so a tap moves it with new
	 * layout params instead of adding it again.
	 */
	private boolean balloonAdded;
	private TextPaint textPaint;

	public JobMapOverlay(MapView v, List defaultDrawable, Context cxt) {
		super(null);
		try {
			this.context = cxt;
			this.mapView = v;
			this.items = defaultDrawable;
			this.balloonAdded = false;
			// Runs after the item list is stored, since populating asks size and createItem for
			// each item.
			populate();
		} catch (Exception e) {
			AppLogger.getInstance(cxt);
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(cxt, this.getClass().getName());
		}
	}

	private Paint getTextPaint(MapView v) {
		if (textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setARGB(255, 0x99, 0x99, 0x99);
			float density = v.getResources().getDisplayMetrics().density;
			// Text size is 10 dp plus 0.5, e.g. 15.5 pixels at density 1.5.
			textPaint.setTextSize(density * 10 + 0.5f);
		}

		return textPaint;
	}

	private JobOverlayItem getOverlayItem(int i) {
		return (JobOverlayItem) items.get(i);
	}

	public final void hideBalloon() {
		if (balloon != null) {
			balloon.hide();
		}
	}

	public final JobMapBalloon getBalloon() {
		return balloon;
	}

	public final boolean isBalloonShown() {
		if (balloon != null) {
			return balloon.isVisible();
		}

		return false;
	}

	public final void setBalloon(final JobMapBalloon b) {
		this.balloon = b;
		this.balloonAdded = true;
	}

	public final int size() {
		return items.size();
	}

	protected final OverlayItem createItem(int i) {
		return getOverlayItem(i);
	}

	public final void draw(Canvas canvas, MapView mv, boolean shadow) {
		try {
			super.draw(canvas, mv, false);
			Projection pp = mv.getProjection();
			Point xy = new Point();
			int count = size();
			for (int i = 0; i < count; i++) {
				JobOverlayItem item = getOverlayItem(i);
				if (item.getJobs().size() > 0) {
					DutyStatus job = (DutyStatus) item.getJobs().get(0);
					// The icon is reset from the first job's status on every draw, so a status
					// change shows on the next redraw.
					item.setMarker(mv.getResources().getDrawable(AppUtils.getJobMarkerIcon(job.getStatus())));
					boundCenterBottom(item.getMarker(0));
					if (item.getJobs().size() > 1) {
						pp.toPixels(item.getPoint(), xy);
						float txtSize = getTextPaint(mv).measureText(String.valueOf(item.getJobs().size()));
						// Font metric top is negative and bottom positive, so subtracting half
						// their sum centres the text vertically; the measured width centres it
						// horizontally. At density 2 the count is centred 58.5 pixels above the
						// point.
						float txtHeight = getTextPaint(mv).getFontMetrics().top + getTextPaint(mv).getFontMetrics().bottom;
						float density = mv.getResources().getDisplayMetrics().density;
						canvas.drawText(String.valueOf(item.getJobs().size()), xy.x - txtSize / 2, xy.y - (density * 29.0f + 0.5f) - txtHeight / 2, getTextPaint(mv));
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(context, this.getClass().getName());
		}
	}

	/*
	 * respond to taps on view
	 */
	protected final boolean onTap(int index) {
		boolean isTapHandled = false;
		try {
            JobOverlayItem item = getOverlayItem(index);
			// A tap on the marker the visible balloon already shows only hides it; the tag set
			// below records which marker that is.
			if (balloon != null && balloon.isVisible() && balloon.getTag().equals(item)) {
				balloon.hide();
			} else {
				// Any existing balloon is taken as already on the map, so it is moved rather than
				// added a second time.
				if (balloon != null) {
					balloonAdded = true;
				}
				/** We create the balloon view */
				if (!balloonAdded || balloon == null) {
					balloon = new JobMapBalloon(context);
					balloonAdded = false;
				}

				balloon.bind(context, item.getJobs());
				balloon.setTag(item);
				GeoPoint point = item.getPoint();
				Point ptn = new Point();
				Projection pp = mapView.getProjection();
				pp.toPixels(point, ptn);
				float density = mapView.getResources().getDisplayMetrics().density;
				// Shifts the anchor 1 dp left and 43 dp up before converting back to a map point,
				// e.g. 2 and 86 pixels at density 2, so the balloon's bottom centre sits above the
				// pin.
				ptn.x -= (int) (1.0f * density + 0.5f);
				ptn.y -= (int) (43.0f * density + 0.5f);
				GeoPoint gp = pp.fromPixels(ptn.x, ptn.y);
				MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, gp, MapView.LayoutParams.BOTTOM_CENTER);
				// MODE_MAP ties the balloon to the map point, so it pans along with the map.
				params.mode = MapView.LayoutParams.MODE_MAP;

				if (balloonAdded) {
					balloon.setLayoutParams(params);
				} else {
					mapView.addView(balloon, params);
				}
			}
			// The base tap handling runs in both branches and supplies the result; an exception
			// leaves it false.
			isTapHandled = super.onTap(index);
		} catch (Exception e) {
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(context, this.getClass().getName());
		}

		return isTapHandled;
	}
}
