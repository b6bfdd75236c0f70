/*
 * Passes each vehicle status from the HOS data source to the diagnostic activity's static handler
 * as message 3, so the on-screen log is appended on the handler's thread.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.os.Message;

import com.briratro.redbull.android.data.HosDataListener;
import com.briratro.redbull.android.data.hos.VehicleStatus;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class DataUpdateListener implements HosDataListener {
	final AtvBluetoothDG bluetoothDg;

	DataUpdateListener(AtvBluetoothDG bluetoothDiagnostic) {
		bluetoothDg = bluetoothDiagnostic;
	}

	@Override
	public final void onHosDataReceived(VehicleStatus vehicleStatus) {
		try {
			Message m = new Message();
			m.what = 3;
			// A null status is sent unchanged, and DiagnosticHandler shows it as a failed request.
			m.obj = vehicleStatus;
			AtvBluetoothDG.handler.sendMessage(m);
			
		} catch (Exception e) {
			AppLogger.getInstance(bluetoothDg.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(bluetoothDg
	                .getApplicationContext(), getClass().getName());
		}
	}
}
