/*
 * Map view for AtvNearVehicleListMap that tracks whether the user is dragging and closes the
 * vehicle overlay's balloon on every finger release, then passes each touch to normal MapView
 * handling. An exception is logged and broadcast, and the event is then reported as not handled.
 * pressed and locked are public flags set to false here and not otherwise touched by this class.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.view.MotionEvent;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.MapView;

public final class MapTouchView extends MapView
{
    public MapTouchView(AtvNearVehicleListMap atv, Context context, String apiKey)
    {
    	super(context, apiKey);
        dragging = false;
        pressed = false;
        locked = false;
        atvNearVehicleListMap = atv;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        try
        {
            // A move sets dragging and a release clears it; other actions leave it unchanged.
            if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                dragging = true;
            } else
            if(event.getAction() == MotionEvent.ACTION_UP && dragging)
                dragging = false;
            // Any release closes the balloon before the map
            // receives the event.
            if(event.getAction() == MotionEvent.ACTION_UP && atvNearVehicleListMap.vehicleOverlay != null && atvNearVehicleListMap.vehicleOverlay.isBalloonShowing())
                atvNearVehicleListMap.vehicleOverlay.dismissBalloon();
            // Reached only when nothing above threw; otherwise handled stays false.
            handled = super.onTouchEvent(event);
        }
        catch(Exception e1)
        {
           AppLogger.getInstance(atvNearVehicleListMap.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e1);
            AppUtils.broadcastException(atvNearVehicleListMap.getApplicationContext(), getClass().getName());
        }
        return handled;
    }

    final AtvNearVehicleListMap atvNearVehicleListMap;
    public boolean dragging;
    public boolean pressed;
    public boolean locked;
}
