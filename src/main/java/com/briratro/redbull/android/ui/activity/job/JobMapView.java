/*
 * Extends the map view so the job list can react to taps. It records where each touch starts, and
 * when the touch ends at exactly the same coordinates it closes the balloon of the job map
 * overlay. Every event is still passed on to MapView, so panning and zooming keep working.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Context;
import android.view.MotionEvent;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.MapView;

public final class JobMapView extends MapView {

    private float touchDownX;
    private float touchDownY;
    final AtvJobList list;

    public JobMapView(AtvJobList atvjoblist, Context context, String s)
    {
        super(context, s);
        list = atvjoblist;
    }

    // a tap without movement hides the shown balloon
    @Override
    public final boolean onTouchEvent(MotionEvent motionevent)
    {
        try
        {
            switch(motionevent.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionevent.getX();
                touchDownY = motionevent.getY();
                break;

            case MotionEvent.ACTION_UP:
                // The comparison is exact, so a release even slightly away counts as a drag and
                // leaves the balloon open; no overlay means nothing is hidden.
                if(touchDownX == motionevent.getX() && touchDownY == motionevent.getY() && list.jobRefresher != null && list.jobRefresher.isBalloonShown())
                    list.jobRefresher.hideBalloon();
                break;

            default:
                break;
            }
            return super.onTouchEvent(motionevent);
        }
        catch(Exception e)
        {
            AppLogger.getInstance(list.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(list.getApplicationContext(), getClass().getName());
            // After logging and broadcasting, the event is reported as not handled.
            return false;
        }
    }
}
