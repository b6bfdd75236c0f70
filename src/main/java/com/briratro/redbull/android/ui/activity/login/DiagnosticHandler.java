/*
 * Updates the Bluetooth diagnostic screen on the handler's thread for four message codes: 0
 * refreshes the box connection label, 1 the vehicle motion label and 2 the driver status label,
 * while 3 appends a timestamped block of HOS data to the log view. These are the codes that
 * ConnectionStateReceiver, MotionStateReceiver, StatusReceiver and DataUpdateListener send, in
 * that order. Once the activity has been collected, each message is dropped without effect.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.os.Handler;
import android.os.Message;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.data.hos.VehicleStatus;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.lang.ref.WeakReference;

final class DiagnosticHandler extends Handler {
	/**
	 * Weak, so a pending message does not keep a finished diagnostic activity in memory.
	 */
	WeakReference dgRef;

	DiagnosticHandler(AtvBluetoothDG bluetoothDiagnostic) {
		dgRef = new WeakReference(bluetoothDiagnostic);
	}

	@Override
	public final void handleMessage(Message m) {
		AtvBluetoothDG tempBluetoothDg = (AtvBluetoothDG) dgRef.get();
		if (tempBluetoothDg == null) {
			return;
		}
		try {
			if (m.what == 0) { // Connection Change
				int connState = tempBluetoothDg.hosData.getConnectionState();
				// A state outside 0 to 2 leaves the label unchanged.
				if (connState == 0) {
					tempBluetoothDg.boxStateView.setText(tempBluetoothDg.getString(R.string.page_diagnostic_box_disconnect));
				} else if (connState == 1) {
					tempBluetoothDg.boxStateView.setText(tempBluetoothDg.getString(R.string.page_diagnostic_box_connecting));
				} else if (connState == 2) {
					// Stays empty when there is no HOS summary, so the label then reads only the
					// connected text.
					String strState = "";
					 EventUploader tempSummary = DataManager
		                        .getInstance(tempBluetoothDg.getApplicationContext()).getHosSummary();
		                if (tempSummary != null) {
		                	
		                	// A device id that is neither null nor empty is shown, and otherwise
		                	// timeoutMillis is shown. For example, an empty id with timeoutMillis
		                	// 12345 gives the connected text followed by 12345.
		                	if (null != DataManager
			                        .getInstance(tempBluetoothDg.getApplicationContext())
			                        .getHosSummary().getDeviceId()
			                        && !DataManager
			                                .getInstance(tempBluetoothDg.getApplicationContext())
			                                .getHosSummary().getDeviceId()
			                                .equals("")) {
						strState = DataManager.getInstance(tempBluetoothDg.getApplicationContext()).getHosSummary().getDeviceId();
					} else {
						// If timeoutMillis is null, toString throws, the catch below takes over
						// and the label stays as it was.
						strState = DataManager.getInstance(tempBluetoothDg.getApplicationContext()).getHosSummary().getTimeoutMillis().toString();
					}
		                }
					
					
					tempBluetoothDg.boxStateView.setText(tempBluetoothDg.getString(R.string.page_diagnostic_box_connected) + strState);
				}
			} else if (m.what == 1) {
				// A motion value outside 0 to 2 leaves the label as it was.
				int motState = tempBluetoothDg.boxConnector.getVehicleStatus();

				if (motState == 1) {
					tempBluetoothDg.vehicleStatusView.setText(tempBluetoothDg.getString(R.string.page_diagnostic_vehicle_inmotion));
				} else if (motState == 0) {
					tempBluetoothDg.vehicleStatusView.setText(tempBluetoothDg.getString(R.string.page_diagnostic_vehicle_stationary));
				} else if (motState == 2) {
					tempBluetoothDg.vehicleStatusView.setText(tempBluetoothDg.getString(R.string.page_diagnostic_vehicle_unknown));
				}
			} else if (m.what == 2) {
				int genxStatus = tempBluetoothDg.boxConnector.getStatus();
				tempBluetoothDg.driverStatusView
				.setText(AppUtils.getDriverStatusText(tempBluetoothDg.getApplicationContext() ,genxStatus));

			} else if (m.what == 3) {
				// The timestamp is taken before the null check, so a failed request is also logged
				// with a time.
				String dataTime = DateTimeUtils.formatCompactTimestamp(TimeSyncManager.getInstance(tempBluetoothDg.getApplicationContext()).getCurrentTime());
				if (m.obj != null) {
					VehicleStatus vehicleMotion = (VehicleStatus) m.obj;

					tempBluetoothDg.bluetoothTextView.append("HOS Data: " + dataTime + "\n");
					// ECM shows ON only when the state equals VehicleStatus.ECM_CODE_ZERO; any other
					// value shows OFF.
					tempBluetoothDg.bluetoothTextView.append("ECM     : " + (vehicleMotion.getEcmState().equals(VehicleStatus.ECM_CODE_ZERO) ? "ON" : "OFF") + "\n");
	
					// Values are appended without units, and each block ends with a blank line so
					// that readings stay apart.
					tempBluetoothDg.bluetoothTextView.append("SPEED   : " + String.valueOf(vehicleMotion.getSpeed()) + " " + "\n");
					tempBluetoothDg.bluetoothTextView.append("ODOMETER: " + String.valueOf(vehicleMotion.getEcmOdometer()) + " " + "\n");
					tempBluetoothDg.bluetoothTextView.append("DE_METER: " + String.valueOf(vehicleMotion.getDerivedOdometer()) + " " + "\n\n");

				} else {
					tempBluetoothDg.bluetoothTextView.append("HOS Data: " + dataTime + " Request Fail" + "\n\n");
				}
			}
		} catch (Exception e) {
			AppLogger.getInstance(tempBluetoothDg.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(tempBluetoothDg
	                .getApplicationContext(), getClass().getName());
		}
	}
}
