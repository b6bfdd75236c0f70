/*
 * Map view for AtvNearVehiclePositionMap that detects a long press. Once the activity has a
 * position, ACTION_DOWN records the press pixel in downX and downY, sets dragging and posts the
 * activity's refreshTask on its handler for 300 ms later. Moving 8 pixels or more on either axis,
 * cancelling or lifting clears dragging and removes the pending post. PoiLongPressRunnable reads
 * dragging, downX and downY from this view. Every event is then handed to MapView.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.MapView;

public final class PositionMapView extends MapView
{
    public PositionMapView(AtvNearVehiclePositionMap atv, Context context, String apiKey)
    {
    	super(context, apiKey);
        dragging = false;
        pressed = false;
        locked = false;
        atvNearVehiclePositionMap = atv;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        boolean flag;
        try
        {
            // With no position yet, long-press tracking is skipped and touches go straight to
            // MapView.
            if(atvNearVehiclePositionMap.position != null)
            {
                int action = event.getAction();
                // The deltas are measured against the point where the press began; downX and downY
                // move only on ACTION_DOWN. For example, (100,200) followed by (105,209) gives 5 and 9.
                int deltaX = Math.abs(downX - (int)event.getX());
                int deltaY = Math.abs(downY - (int)event.getY());
                // On ACTION_DOWN the deltas above were measured from the previous press and are
                // not used.
                if(action == android.view.MotionEvent.ACTION_DOWN)
                {
                    downX = (int)event.getX();
                    downY = (int)event.getY();
                }
                if(action == android.view.MotionEvent.ACTION_DOWN)
                {
                    Point point = new Point(0, 0);
                    atvNearVehiclePositionMap.mapView.getProjection().toPixels(atvNearVehiclePositionMap.position, point);
                    // A second DOWN while dragging is still set does not post the task again.
                    if(!dragging)
                    {
                        dragging = true;
                        // long-press check runs unless the finger moves or lifts within 300 ms
                        atvNearVehiclePositionMap.handler.postDelayed(atvNearVehiclePositionMap.refreshTask, 300L);
                    }
                } else
                if(action == android.view.MotionEvent.ACTION_MOVE)
                {
                    // From a press at (100,200), a move to (107,200) keeps the long press pending,
                    // while (108,200) or (100,192) cancels it.
                    if(deltaX >= 8 || deltaY >= 8)
                    {
                        dragging = false;
                        atvNearVehiclePositionMap.handler.removeCallbacks(atvNearVehiclePositionMap.refreshTask);
                    }
                } else
                if(action == android.view.MotionEvent.ACTION_CANCEL)
                {
                    // Cancel and release both drop the pending long
                    // press.
                    dragging = false;
                    atvNearVehiclePositionMap.handler.removeCallbacks(atvNearVehiclePositionMap.refreshTask);
                } else
                if(action == android.view.MotionEvent.ACTION_UP)
                {
                    dragging = false;
                    atvNearVehiclePositionMap.handler.removeCallbacks(atvNearVehiclePositionMap.refreshTask);
                }
            }
            // Runs for every event, tracked or not, so panning and zooming keep working.
            flag = super.onTouchEvent(event);
        }
        catch(Exception e1)
        {
		    AppLogger.getInstance(atvNearVehiclePositionMap.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e1);
            AppUtils.broadcastException(atvNearVehiclePositionMap.getApplicationContext(), getClass().getName());
            // On an exception the event is reported as unhandled.
            flag = false;
        }
        return flag;
    }

    final AtvNearVehiclePositionMap atvNearVehiclePositionMap;
    public boolean dragging;
    public boolean pressed;
    /**
     * locked is set by PoiLongPressRunnable; pressed is only initialized in this class.
     */
    public boolean locked;
    /**
     * Public so PoiLongPressRunnable can turn the press pixel into a GeoPoint.
     */
    public int downX;
    public int downY;
}
