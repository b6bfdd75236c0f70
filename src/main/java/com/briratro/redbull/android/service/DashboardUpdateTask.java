/*
 * Runs one dashboard update with the static dashboardEnabled flag raised, calling
 * jobDatabase.onClockTick with lastUpdateTime only when the application reports itself enabled.
 */
package com.briratro.redbull.android.service;

import com.briratro.redbull.android.ui.AppUIShareData;

@SuppressWarnings("deprecation")
final class DashboardUpdateTask implements Runnable {
	final SvcHosDashboardUpdate dashboard;

	DashboardUpdateTask(final SvcHosDashboardUpdate paramSvcHosUpdate) {
		this.dashboard = paramSvcHosUpdate;
	}

	@Override
	public final void run() {
		SvcHosDashboardUpdate.dashboardEnabled = true;
		try {
			if (((AppUIShareData) this.dashboard.getApplication()).isEnabled()) {
				this.dashboard.jobDatabase.onClockTick(this.dashboard.lastUpdateTime);
			}
		}catch (Exception e) {
			dashboard.logger.errorWithThrowable("Exception caught", e);
		}
		// Lowered after the catch, so a run ending in an Exception still lets the next broadcast
		// start a run.
		SvcHosDashboardUpdate.dashboardEnabled = false;
	}
}
