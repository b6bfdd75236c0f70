/*
 * Receives a VehicleStatus reading and stores it through jobDatabase.updatePvtData; a null reading
 * is only logged, and any exception is logged and swallowed.
 */
package com.briratro.redbull.android.service;

import com.briratro.redbull.android.data.DataCallback;
import com.briratro.redbull.android.data.hos.VehicleStatus;

final class StatusDataCallback implements DataCallback {
	final SvcStatus status;

	StatusDataCallback(final SvcStatus paramService) {
		this.status = paramService;
	}

	@Override
	public final void onDataReceived(VehicleStatus status) {
		try {
			if (status != null) {
				this.status.jobDatabase.updatePvtData(status);
			} else {
				this.status.logger.info("SvcStatus.doCheckStatus getHos Fail.");
			}
		} catch (Exception e) {
			this.status.logger.errorWithThrowable("Exception caught", e);
		}
	}
}
