/*
 * Map overlay that draws an icon centered on a fixed geographic point and shows a balloon view
 * above it when a tap lands near the icon. draw projects the point to screen pixels on every call,
 * so the icon follows panning and zooming. onTap hides the balloon on every tap, then anchors it
 * to the map and shows it again only for a tap within 20 pixels of the icon on both axes. With a
 * null balloon, taps are not handled and the result is false. Exceptions in either method are
 * logged and broadcast.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public final class MapBalloonOverlay extends Overlay {
	// ================================================================================
	// Attributes
	// ================================================================================

    private GeoPoint location;
    private Bitmap icon;
    private View balloon;
    /**
     * Used only to log and broadcast errors.
     */
    private Context context;

	// ================================================================================
	// Creation
	// ================================================================================

    public MapBalloonOverlay(GeoPoint location, Bitmap icon, View balloon, Context context) {
        this.location = location;
        this.icon = icon;
        this.balloon = balloon;
        this.context = context;
    }

	// ================================================================================
	// Draw
	// ================================================================================

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        try {

            super.draw(canvas, mapView, shadow);

            // Calculate the current position in the view
            Projection proj = mapView.getProjection();
            // Passing null makes toPixels create and return a new Point.
            Point point = proj.toPixels(this.location, null);

            // Offsets by half the icon's size so its center lands on the point. The division is
            // integer: a 31 px wide icon shifts left by 15.
            canvas.drawBitmap(this.icon, point.x - this.icon.getWidth() / 2, point.y - this.icon.getHeight() / 2, null);

        } catch (Exception ex) {
            AppLogger.getInstance(context);
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(context, this.getClass().getName());
        }
    }

	// ================================================================================
	// Tap
	// ================================================================================

    @Override
    public final boolean onTap(GeoPoint tapLocation, MapView mapView) {

        boolean tapped = false;

        if (this.balloon != null) {

            try {
                // Hide the balloon
                this.balloon.setVisibility(View.GONE);

                // Convert tap location to pixel
                Point tapPixel = new Point();
                mapView.getProjection().toPixels(tapLocation, tapPixel);

                // Find the pixel location from the overlay
                Point iconPixel = new Point();
                mapView.getProjection().toPixels(this.location, iconPixel);
                // The hit area is a 40 by 40 square in raw pixels, not scaled by density. For
                // example, a tap 19 px right and 19 px down still counts.
                if (Math.abs(tapPixel.x - iconPixel.x) < 20 && Math.abs(tapPixel.y - iconPixel.y) < 20) {
                    // Get location for balloon
                    GeoPoint point = mapView.getProjection().fromPixels(iconPixel.x, iconPixel.y - (int) (10.0 * mapView.getResources().getDisplayMetrics().density));

                    // Calculate layout
                    MapView.LayoutParams params = new MapView.LayoutParams(
                            MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    // MODE_MAP makes the balloon follow the geographic anchor as the map moves.
                    // BOTTOM and CENTER_HORIZONTAL put the balloon's bottom center on that anchor.
                    params.mode = MapView.LayoutParams.MODE_MAP;
                    this.balloon.setLayoutParams(params);

                    // Show the balloon
                    this.balloon.setVisibility(View.VISIBLE);
                }

                // The result comes from the base Overlay, not from whether the icon was hit. If an
                // exception occurs earlier, this is skipped and false is returned.
                tapped = super.onTap(tapLocation, mapView);

            } catch (Exception ex) {
                AppLogger.getInstance(context);
                AppLogger.errorWithThrowable("Exception caught", ex);
                AppUtils.broadcastException(context, this.getClass().getName());
            }
        }

        return tapped;
    }
}
