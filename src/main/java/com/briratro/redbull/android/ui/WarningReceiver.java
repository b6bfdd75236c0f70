/*
 * Receives the Warning broadcast for a FmAbstractActivity, reads its four extras and shows
 * AppUtils.showWarningDialog on that activity.
 */
package com.briratro.redbull.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.util.AppUtils;

final class WarningReceiver extends BroadcastReceiver {
	final FmAbstractActivity activity;

	WarningReceiver(FmAbstractActivity activity)
   {
      super();
      this.activity = activity;
   }

	@Override
	public final void onReceive(final Context context, final Intent intent) {
      // Absent extras become type 0, a null driver name, cycleSet true and rule set -1. The values
      // go to the dialog exactly as read.
      final int warningType = intent.getIntExtra("com.briratro.redbull.android.Warning.Type", 0);
      final String driverName = intent.getStringExtra("com.briratro.redbull.android.Warning.DriverName");
      final boolean cycleSet = intent.getBooleanExtra("com.briratro.redbull.android.Warning.CycleSet", true);
      final int ruleSet = intent.getIntExtra("com.briratro.redbull.android.Warning.RuleSet", -1);

		AppUtils.showWarningDialog(this.activity, context, warningType, driverName, cycleSet, ruleSet);
	}
}
