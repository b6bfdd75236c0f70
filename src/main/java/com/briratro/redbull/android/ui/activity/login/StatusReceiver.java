/*
 * Turns each broadcast that is delivered with the diagnostic activity itself as context into an
 * empty message 2 on that activity's static handler, which DiagnosticHandler treats as a driver
 * status update.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StatusReceiver extends BroadcastReceiver {
	final AtvBluetoothDG bluetoothDg;

	StatusReceiver(AtvBluetoothDG bluetoothDiagnostic) {
		bluetoothDg = bluetoothDiagnostic;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context == bluetoothDg) {
			AtvBluetoothDG.handler.sendEmptyMessage(2);
		}
	}
}
