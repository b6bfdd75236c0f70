/*
 * Dialog button handler for AtvInitialization that marks DataManager inactive and then closes the
 * activity with RESULT_OK, whichever button was pressed; the dialog and which arguments are not
 * used.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.content.DialogInterface;

import com.briratro.redbull.android.data.DataManager;

final class FinishDismissListener implements DialogInterface.OnClickListener {
   final AtvInitialization activity;

   FinishDismissListener(AtvInitialization activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      DataManager.getInstance(this.activity.getApplicationContext()).setActive(false);
      this.activity.setResult(Activity.RESULT_OK);
      this.activity.finish();
   }
}
