/*
 * Dialog button handler that only requests a location for the row index fixed at construction,
 * without refreshing the dashboard.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

final class DashboardRowDialogClickListener implements DialogInterface.OnClickListener {
	final int rowIndex;
	final AtvHosDashboard dashboard;

	DashboardRowDialogClickListener(AtvHosDashboard dashboard, int rowIndex) {
		this.dashboard = dashboard;
		this.rowIndex = rowIndex;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.dashboard.requestLocation(this.rowIndex);
	}
}
