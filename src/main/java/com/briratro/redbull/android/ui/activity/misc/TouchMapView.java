/*
 * A map view that detects a long press and hands it to AtvPOIAdd. On a down event it remembers the
 * press point and posts the activity's refreshTask with a 300 ms delay. Moving 8 or more pixels on
 * either axis, cancelling or releasing removes that post and clears longPressPending. The posted
 * task reads lastX, lastY and longPressPending, so these fields are shared with it. Tracking runs
 * only once the activity has a position; events are then passed on to the base MapView.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.MapView;

public final class TouchMapView extends MapView {
   final AtvPOIAdd activity;
   public int lastX;
   public int lastY;
   /**
    * True from a down event until the press moves, is cancelled or is released; while true,
    * another down does not post a second task.
    */
   public boolean longPressPending;
   public boolean touchActive;
   public boolean centered;

   public TouchMapView(AtvPOIAdd activity, Context context, String apiKey) {
      super(context, apiKey);
      this.longPressPending = false;
      this.touchActive = false;
      this.centered = false;
      this.activity = activity;
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      boolean handled = false;

      try {
         if(this.activity.position != null) {
            int action = event.getAction();
            // Deltas are measured against the point where the press began; lastX and lastY move
            // only on a down event.
            int deltaX = Math.abs(this.lastX - (int)event.getX());
            int deltaY = Math.abs(this.lastY - (int)event.getY());
            if(action == MotionEvent.ACTION_DOWN) {
               this.lastX = (int)event.getX();
               this.lastY = (int)event.getY();
            }
            if(action == MotionEvent.ACTION_DOWN) {
               Point point = new Point(0, 0);
               this.activity.mapView.getProjection().toPixels(this.activity.position, point);
               // schedule the long-press action; movement, cancel or release removes it again
               if(!this.longPressPending) {
                  this.longPressPending = true;
                  this.activity.handler.postDelayed(this.activity.refreshTask, 300L);
               }
            } else if(action == MotionEvent.ACTION_MOVE) {
               // A press at (100, 100) that moves to (105, 108) has deltaY 8, so the long press is
               // cancelled; a move to (105, 107) leaves it pending.
               if(deltaX >= 8 || deltaY >= 8) {
                  this.longPressPending = false;
                  this.activity.handler.removeCallbacks(this.activity.refreshTask);
               }
            } else if(action == MotionEvent.ACTION_CANCEL) {
               this.longPressPending = false;
               this.activity.handler.removeCallbacks(this.activity.refreshTask);
            } else if(action == MotionEvent.ACTION_UP) {
               this.longPressPending = false;
               this.activity.handler.removeCallbacks(this.activity.refreshTask);
            }
         }

         handled = super.onTouchEvent(event);
      } catch (Exception e) {
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
      }

      return handled;
   }
}
