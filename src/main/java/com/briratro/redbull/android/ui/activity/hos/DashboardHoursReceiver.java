/*
 * Turns a broadcast received on the dashboard itself into message 2, so DashboardHandler redraws
 * the hour labels and pies; broadcasts to any other context are ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DashboardHoursReceiver extends BroadcastReceiver {
	final AtvHosDashboard dashboard;

	DashboardHoursReceiver(AtvHosDashboard dashboard) {
		this.dashboard = dashboard;
	}

	public final void onReceive(Context context, Intent intent) {
		if (context == this.dashboard) {
			AtvHosDashboard.messageHandler.sendEmptyMessage(2);
		}
	}
}
