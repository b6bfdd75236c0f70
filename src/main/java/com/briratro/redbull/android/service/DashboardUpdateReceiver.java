/*
 * Starts the dashboard update thread when its broadcast reaches the owning service, unless the
 * static dashboardEnabled flag shows a run is in progress, in which case it only logs.
 */
package com.briratro.redbull.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DashboardUpdateReceiver extends BroadcastReceiver {
	final SvcHosDashboardUpdate dashboard;

	DashboardUpdateReceiver(final SvcHosDashboardUpdate paramSvcHosUpdate) {
		super();
		this.dashboard = paramSvcHosUpdate;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context == this.dashboard) {
			if (!SvcHosDashboardUpdate.dashboardEnabled) {
				this.dashboard.startUpdateThread();
			} else {
				dashboard.logger.debug("SvcHosDashboardUpdate is already running.");
			}
		}
	}
}
