/*
 * Confirms a truck number change. It takes a copy of the session's current rule and sets its name
 * to the entered truck number. It then marks DataManager inactive and runs ReplaceTruckTask with
 * that rule as the only element, the one the task reads.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.RuleRecord;

final class ReplaceTruckConfirmListener implements DialogInterface.OnClickListener {
   final AtvInitialization activity;
   final String truckNumber;

   ReplaceTruckConfirmListener(AtvInitialization activity, String truckNumber) {
      this.activity = activity;
      this.truckNumber = truckNumber;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      RuleRecord rule = this.activity.session.getCurrentRule().copy();
      rule.setName(this.truckNumber);
      DataManager.getInstance(this.activity.getApplicationContext()).setActive(false);
      (new ReplaceTruckTask(this.activity, (byte)0)).execute(new RuleRecord[]{rule});
   }
}
