/*
 * Receives the ForcedLogout broadcast for a FmAbstractActivity and shows AppUtils' forced-logout
 * dialog on that activity.
 */
package com.briratro.redbull.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.util.AppUtils;

final class ForcedLogoutReceiver extends BroadcastReceiver {
	final FmAbstractActivity activity;

	ForcedLogoutReceiver(FmAbstractActivity activity)
   {
      super();
      this.activity = activity;
   }

	@Override
	public final void onReceive(final Context context, final Intent intent) {
      // Falls back to type 0 when the broadcast carries no type extra.
      final int logoutType = intent.getIntExtra("com.briratro.redbull.android.ForcedLogout.Type", 0);

		AppUtils.showForcedLogoutDialog(this.activity, context, logoutType);
	}
}
