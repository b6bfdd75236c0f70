/*
 * Performs one vehicle status check for SvcStatus while the static statusEnabled flag is raised.
 * With no current driver it opens the login screen, and in simulation mode it writes a fixed
 * parked status. Otherwise the assignmentDatabase state picks the step: 0 starts the Bluetooth
 * connect service, 1 waits, and any other value requests a status reading.
 */
package com.briratro.redbull.android.service;

import android.content.Intent;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.hos.VehicleStatus;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;

@SuppressWarnings("deprecation")
final class StatusCheckTask implements Runnable {
	final SvcStatus status;

	StatusCheckTask(final SvcStatus paramService) {
		this.status = paramService;
	}

	@Override
	public final void run() {
		SvcStatus.statusEnabled = true;
		try {
			DriverSession driver = DataManager.getInstance(this.status.getApplicationContext()).getCurrentDriver();
			if (driver != null) {
				if (driver.isSimulationMode()) {
					// Inside this block the name status is the local VehicleStatus; outside it,
					// status still means the SvcStatus field.
					VehicleStatus status = new VehicleStatus();
					status.setEcmState("0");
					status.setSpeed(0.0F);
					status.setEcmOdometer(Float.valueOf(0.0F));
					status.setDerivedOdometer(0.0F);
					status.setIgnitionOn(true);
					status.setEcmStatus("GOOD");
					status.setLatitude(42.61779F);
					status.setLongitude(-88.06641F);
					status.setVehicleState(VehicleStatus.STATE_PARKED);
					this.status.jobDatabase.updatePvtData(status);
				} else if (this.status.assignmentDatabase.getState() == 0) {
					status.logger.debug("SvcStatus doCheckStatus: Device is not Connected.");
					this.status.startService(new Intent(this.status, SvcBluetoothConnect.class));
				} else if (this.status.assignmentDatabase.getState() == 1) {
					status.logger.debug("SvcStatus doCheckStatus: Device is in connecting.");
				} else {
					if (!this.status.assignmentDatabase.areThreadsAlive()) {
						status.logger.error("SvcStatus doCheckStatus: Reading or Writing Thread is killed.");
						this.status.assignmentDatabase.disconnect();
						// Resetting to state 0 makes the next check start the Bluetooth connect
						// service.
						this.status.assignmentDatabase.setState(0);
					}
					// The callback is set before the request so the reply reaches statusListener.
					this.status.assignmentDatabase.setDataCallback(this.status.statusListener);
					this.status.assignmentDatabase.requestStatus();
				}
			} else {
				status.logger.error("SvcStatus No Main Driver.");
				Intent intent = new Intent(this.status.getApplicationContext(), AtvLogin.class);
				// Needed because the activity is started from a service context, not from an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.status.getApplicationContext().startActivity(intent);
			}
		} catch (Exception e) {
			status.logger.errorWithThrowable("Exception caught", e);
		}
		SvcStatus.statusEnabled = false;
	}
}
