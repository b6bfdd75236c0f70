/*
 * Runs when the user confirms the dashboard's connect dialog: it stops the current connection
 * services and restarts from the initialization screen.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;
import android.content.Intent;

import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.service.SvcBluetoothConnect;
import com.briratro.redbull.android.service.SvcStatus;

final class DisconnectDialogClickListener implements DialogInterface.OnClickListener {
	final DashboardConnectClickListener connectListener;

	DisconnectDialogClickListener(DashboardConnectClickListener listener) {
		this.connectListener = listener;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Discovery and the Bluetooth service are stopped first, and the status service is marked
		// inactive before it is stopped. App state is reset and set to 0, the status note becomes
		// "0" and duty is disabled, and then AtvInitialization starts with request code 100.
		this.connectListener.dashboard.stopDiscovery();
		this.connectListener.dashboard.stopService(new Intent(
				this.connectListener.dashboard, SvcBluetoothConnect.class));
		SvcStatus.setStatusActive(false);
		this.connectListener.dashboard.stopService(new Intent(
				this.connectListener.dashboard, SvcStatus.class));
		AppState.getInstance().reset();

		AppState.getInstance().setState(0);

		this.connectListener.dashboard.logbook.setCurrentStatusNote("0");
		this.connectListener.dashboard.logbook.setDutyEnabled(false);

		Intent intent = new Intent(this.connectListener.dashboard,
				AtvInitialization.class);
		this.connectListener.dashboard.startActivityForResult(intent, 100);
	}
}
