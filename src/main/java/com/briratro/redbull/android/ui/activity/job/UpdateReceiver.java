/*
 * Forwards a successful SvcUpdateJobs broadcast to AtvJobCalendar by posting its refreshMessage to
 * its handler.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpdateReceiver extends BroadcastReceiver {
	final AtvJobCalendar calendar;

	UpdateReceiver(AtvJobCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Acts only when the delivering context is that calendar instance and the success extra is
		// true; a missing extra counts as false.
		if (context == calendar && intent.getBooleanExtra("com.briratro.redbull.android.service.SvcUpdateJobs.Success", false)) {
			calendar.handler.sendEmptyMessage(calendar.refreshMessage);
		}
	}
}
