/*
 * Turns a broadcast into message 4 on the dashboard's static handler, only when the receiving
 * context is that same dashboard instance.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DashboardConnectReceiver extends BroadcastReceiver {
	final AtvHosDashboard dashboard;

	DashboardConnectReceiver(AtvHosDashboard dashboard) {
		this.dashboard = dashboard;
	}

	public final void onReceive(Context context, Intent intent) {
		if (context == this.dashboard) {
			AtvHosDashboard.messageHandler.sendEmptyMessage(4);
		}
	}
}
