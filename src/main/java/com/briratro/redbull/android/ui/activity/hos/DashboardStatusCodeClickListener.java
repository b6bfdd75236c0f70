/*
 * Opens the status-code screen when the dashboard's status change control is clicked, after
 * storing the allowed statuses in the shared application data through setBreaks.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.ui.AppUIShareData;

import java.util.List;

final class DashboardStatusCodeClickListener implements View.OnClickListener {
	final AtvHosDashboard dashboard;

	DashboardStatusCodeClickListener(AtvHosDashboard dashboard) {
		this.dashboard = dashboard;
	}

	public final void onClick(View view) {
		if (view.equals(this.dashboard.statusChangeControl)) {
			StatusMachine statusMachine = StatusMachine.getInstance(this.dashboard
					.getApplicationContext());
			List breaks = statusMachine.getAllowedStatuses();
			// A null or empty list of allowed statuses does nothing. Otherwise the result returns
			// to the dashboard under request code 101.
			if (breaks != null && breaks.size() > 0) {
				((AppUIShareData) this.dashboard.getApplication()).setBreaks(breaks);

				Intent intent = new Intent();
				intent.setClass(this.dashboard, AtvHosStatusCode.class);
				this.dashboard.startActivityForResult(intent, 101);
			}
		}
	}
}
