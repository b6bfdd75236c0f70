/*
 * Blinks AtvInitialization's light view while the activity's blinking flag is set, using the
 * view's tag to track which phase it is in. Each run flips the image and reposts the activity's
 * blinkTask, so the loop ends on the first run after blinking is cleared.
 */
package com.briratro.redbull.android.ui.activity.hos;

import com.briratro.redbull.android.R;

final class LightBlinkTask implements Runnable {
   final AtvInitialization activity;

   private LightBlinkTask(AtvInitialization activity) {
      this.activity = activity;
   }

   LightBlinkTask(AtvInitialization activity, byte unused) {
      this(activity);
   }

   @Override
   public final void run() {
      if(this.activity.blinking) {
         // A null tag means the light is showing green, so it switches off for 200 ms. Otherwise
         // it turns green for 800 ms, giving a one-second cycle.
         if(this.activity.lightView.getTag() == null) {
            this.activity.lightView.setTag(this.activity.lightTag);
            this.activity.lightView.setBackgroundResource(R.drawable.ico_light_off_dark);
            this.activity.lightView.postDelayed(this.activity.blinkTask, 200L);
         } else {
            this.activity.lightView.setTag(null);
            this.activity.lightView.setBackgroundResource(R.drawable.ico_light_green_dark);
            this.activity.lightView.postDelayed(this.activity.blinkTask, 800L);
         }
      }

   }
}
