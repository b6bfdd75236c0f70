/*
 * Turns each broadcast that is delivered with the diagnostic activity itself as context into an
 * empty message 0 on that activity's static handler, which DiagnosticHandler treats as a
 * connection change.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectionStateReceiver extends BroadcastReceiver {
	final AtvBluetoothDG bluetoothDg;

	ConnectionStateReceiver(AtvBluetoothDG bluetoothDiagnostic) {
		bluetoothDg = bluetoothDiagnostic;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context == bluetoothDg) {
			AtvBluetoothDG.handler.sendEmptyMessage(0);
		}
	}
}
