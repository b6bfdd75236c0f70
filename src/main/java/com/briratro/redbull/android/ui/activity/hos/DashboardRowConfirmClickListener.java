/*
 * Dialog button handler that refreshes the dashboard first and then requests a location for the
 * row index fixed at construction.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

final class DashboardRowConfirmClickListener implements DialogInterface.OnClickListener {
	final int rowIndex;
	final AtvHosDashboard dashboard;

	DashboardRowConfirmClickListener(AtvHosDashboard dashboard, int rowIndex) {
		this.dashboard = dashboard;
		this.rowIndex = rowIndex;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.dashboard.refreshDashboard();
		this.dashboard.requestLocation(this.rowIndex);
	}
}
