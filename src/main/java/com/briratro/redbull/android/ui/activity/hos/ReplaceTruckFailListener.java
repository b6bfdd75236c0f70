/*
 * OK button handler for ReplaceTruckTask's failure dialog that closes the task's activity with
 * RESULT_OK, so a failed replacement ends the screen the same way a successful one does.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.content.DialogInterface;

final class ReplaceTruckFailListener implements DialogInterface.OnClickListener {
   final ReplaceTruckTask task;

   ReplaceTruckFailListener(ReplaceTruckTask task) {
      this.task = task;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      this.task.activity.setResult(Activity.RESULT_OK);
      this.task.activity.finish();
   }
}
