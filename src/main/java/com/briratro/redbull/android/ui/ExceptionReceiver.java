/*
 * Receives the ExceptionCaught broadcast on behalf of a FmAbstractActivity and shows its message
 * with AppUtils.showExceptionDialog on that activity.
 */
package com.briratro.redbull.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.util.AppUtils;

final class ExceptionReceiver extends BroadcastReceiver {
	final FmAbstractActivity activity;

	ExceptionReceiver(FmAbstractActivity activity)
   {
      super();
      this.activity = activity;
   }

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		intent.getBooleanExtra("com.briratro.redbull.android.ExceptionCaught.Severity", false);
      // Null when the broadcast has no message extra; it is passed on unchanged.
      final String message = intent.getStringExtra("com.briratro.redbull.android.ExceptionCaught.Message");

		AppUtils.showExceptionDialog(this.activity, message, context);
	}
}
