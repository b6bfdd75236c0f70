/*
 * Runs the delayed long-press action for the map in AtvPOIAdd. It acts only if the map view's
 * longPressPending flag is still set, that is, if no movement, cancel or release has cleared it
 * since the press began. It then moves the location marker to the pressed pixel, records that
 * point as the activity's position, and starts an asynchronous address lookup for it.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.graphics.BitmapFactory;

import android.view.View;
import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.LatLong;
import com.briratro.redbull.android.ui.control.MapBalloonOverlay;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

final class MyLocationRunnable implements Runnable {
   final AtvPOIAdd activity;

   MyLocationRunnable(AtvPOIAdd activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         if(this.activity.mapView.longPressPending) {
            this.activity.mapView.centered = true;
            this.activity.balloon.setVisibility(View.GONE);
            // The balloon is detached and the old overlay removed before the new marker is built,
            // so only one location overlay stays on the map.
            this.activity.mapView.removeView(this.activity.balloon);
            this.activity.mapView.getOverlays().remove(this.activity.locationOverlay);
            GeoPoint point = this.activity.mapView.getProjection().fromPixels(this.activity.mapView.lastX, this.activity.mapView.lastY);
            this.activity.locationOverlay = new MapBalloonOverlay(point, BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ico_page_poi_my_location), this.activity.balloon, this.activity.getApplicationContext());
            this.activity.mapView.getOverlays().add(this.activity.locationOverlay);
            LatLong geoPoint = new LatLong();
            // GeoPoint stores microdegrees; dividing by 1,000,000 gives degrees, so 48858000
            // becomes 48.858.
            geoPoint.setLatitude((float)((double)point.getLatitudeE6() / 1000000.0D));
            geoPoint.setLongitude((float)((double)point.getLongitudeE6() / 1000000.0D));
            this.activity.position = point;
            (new PoiAddressLookupTask(this.activity, (byte)0)).execute(new LatLong[]{geoPoint});
         }
      } catch (Exception e) {
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
      }

   }
}
