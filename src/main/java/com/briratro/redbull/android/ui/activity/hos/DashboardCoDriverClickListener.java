/*
 * Picks the screen for the co-driver button at tap time, so a co-driver login or logout since the
 * dashboard opened is taken into account.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.data.DataManager;

/**
 * Opens the co-driver's dashboard when a co-driver is logged in, else the co-driver login.
 */
final class DashboardCoDriverClickListener implements View.OnClickListener {
	final AtvHosDashboard dashboard;

	DashboardCoDriverClickListener(AtvHosDashboard dashboard) {
		this.dashboard = dashboard;
	}

	public final void onClick(View view) {
		Intent intent = new Intent();
		if (DataManager.getInstance(this.dashboard.getApplicationContext()).getCoDriver() != null) {
			intent.setClass(this.dashboard, AtvHosCoDriverDashboard.class);
		} else {
			intent.setClass(this.dashboard, AtvCoDriverLogin.class);
		}
		this.dashboard.startActivity(intent);
	}
}
