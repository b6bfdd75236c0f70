/*
 * Long-press action for the position map, posted by PositionMapView 300 ms after a press and
 * removed if the finger moves or lifts first. If the press is still held, it detaches the balloon,
 * replaces the location overlay with one at the pressed point, and records that point as the
 * activity's position. It then starts a ReverseGeocodeTask that later reattaches the balloon with
 * the address. All the state it touches lives on AtvNearVehiclePositionMap.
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

final class PoiLongPressRunnable implements Runnable
{

    PoiLongPressRunnable(AtvNearVehiclePositionMap atv)
    {
    	atvNearVehiclePositionMap = atv;
    }

    @Override
    public final void run()
    {
        try
        {
            // dragging here means the press is still held, since PositionMapView sets it on
            // ACTION_DOWN and clears it on move, cancel or release; when false, nothing happens.
            if(atvNearVehiclePositionMap.mapView.dragging)
            {
                // locked is set here and not cleared by this class.
                atvNearVehiclePositionMap.mapView.locked = true;
                // The balloon stays detached until ReverseGeocodeTask
                // reattaches it with the new address.
                atvNearVehiclePositionMap.balloon.setVisibility(View.GONE);
                atvNearVehiclePositionMap.mapView.removeView(atvNearVehiclePositionMap.balloon);
                // The old overlay is removed before locationOverlay is reassigned, so only one
                // marker stays on the map.
                atvNearVehiclePositionMap.mapView.getOverlays().remove(atvNearVehiclePositionMap.locationOverlay);
                // downX and downY hold the pixel where PositionMapView's press began.
                GeoPoint geopoint = atvNearVehiclePositionMap.mapView.getProjection().fromPixels(atvNearVehiclePositionMap.mapView.downX, atvNearVehiclePositionMap.mapView.downY);
                // The new overlay reuses the same balloon view, with the my-location icon.
                atvNearVehiclePositionMap.locationOverlay = new MapBalloonOverlay(geopoint, BitmapFactory.decodeResource(atvNearVehiclePositionMap.getResources(), R.drawable.ico_page_poi_my_location), atvNearVehiclePositionMap.balloon, atvNearVehiclePositionMap.getApplicationContext());
                atvNearVehiclePositionMap.mapView.getOverlays().add(atvNearVehiclePositionMap.locationOverlay);
                LatLong point2= new LatLong();
                // E6 to degrees, then float: a latitudeE6 of -33868000 gives -33.868.
                point2.setLatitude((float)((double)geopoint.getLatitudeE6() / 1000000D));
                point2.setLongitude((float)((double)geopoint.getLongitudeE6() / 1000000D));
                // position changes at once, so NearbyListClickListener uses the new point even
                // before the address arrives.
                atvNearVehiclePositionMap.position = geopoint;
                (new ReverseGeocodeTask(atvNearVehiclePositionMap, (byte) 0)).execute(new LatLong[] {
                    point2
                });
            }
        }
        catch(Exception e1)
        {
          AppLogger.getInstance(atvNearVehiclePositionMap.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e1);
            AppUtils.broadcastException(atvNearVehiclePositionMap.getApplicationContext(), getClass().getName());
        }
    }

    final AtvNearVehiclePositionMap atvNearVehiclePositionMap;
}
