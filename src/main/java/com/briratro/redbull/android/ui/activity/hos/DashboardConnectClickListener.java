/*
 * Responds to the dashboard's connect control. In simulation mode it only shows a cannot-connect
 * message; otherwise it either asks for confirmation or shows the in-motion message.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.util.AppUtils;

final class DashboardConnectClickListener implements View.OnClickListener {
	final AtvHosDashboard dashboard;

	DashboardConnectClickListener(AtvHosDashboard dashboard) {
		this.dashboard = dashboard;
	}

	public final void onClick(View view) {
		if (dashboard.logbook.isSimulationMode()) {
			AppUtils.showMessage(this.dashboard,
					this.dashboard.getString(R.string.page_hos_dashboard_cannot_connect_to_vehicle_simulating));
		} else if (StatusMachine.getInstance(this.dashboard
				.getApplicationContext()).getVehicleStatus() != 1
				&& StatusMachine.getInstance(this.dashboard
						.getApplicationContext()).getStatus() != 2) {
			// Reached only when the vehicle status is not 1 and the status is not 2; if either
			// matches, the else branch shows the in-motion message. Confirming the dialog runs
			// DisconnectDialogClickListener.
			String msgToDisplay = this.dashboard
					.getString(R.string.page_hos_dashboard_connect_vehicle);
			DisconnectDialogClickListener listener = new DisconnectDialogClickListener(
					this);
			AppUtils.showConfirmDialog(this.dashboard, this.dashboard, "",
					msgToDisplay, listener);
		} else {
			AppUtils.showMessage(this.dashboard,
					this.dashboard.getString(R.string.page_hos_dashboard_cannot_connect_to_vehicle_inmotion));
		}
	}
}
