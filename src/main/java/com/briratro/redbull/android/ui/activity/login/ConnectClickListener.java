/*
 * Click listener for the Bluetooth diagnostic screen that attaches the screen's data listener and
 * requests HOS data only while the connection state is 2; in any other state a click does nothing.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener {
	final AtvBluetoothDG bluetoothDg;

	ConnectClickListener(AtvBluetoothDG bluetoothDiagnostic) {
		bluetoothDg = bluetoothDiagnostic;
	}

	@Override
	public final void onClick(View v) {
		if (bluetoothDg.hosData.getConnectionState() == 2) {
			bluetoothDg.hosData.setHosDataListener(bluetoothDg.listener);
			bluetoothDg.hosData.requestHosData();
		}
	}
}
