/*
 * Turns a broadcast received on the dashboard itself into message 1, so DashboardHandler redraws
 * the indicator lights; broadcasts to any other context are ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DashboardRefreshReceiver extends BroadcastReceiver {
	final AtvHosDashboard dashboard;

	DashboardRefreshReceiver(AtvHosDashboard dashboard) {
		this.dashboard = dashboard;
	}

	public final void onReceive(Context context, Intent intent) {
		if (context == this.dashboard) {
			AtvHosDashboard.messageHandler.sendEmptyMessage(1);
		}
	}
}
