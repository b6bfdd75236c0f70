/*
 * Closes the vehicle list without a choice, clearing the session's offline flag the same way the
 * back key does.
 */
package com.briratro.redbull.android.ui.activity.assignment;

import android.view.View;

final class VehicleCloseClickListener implements View.OnClickListener {
	final AtvAssignmentVehicle vehicle;

	VehicleCloseClickListener(final AtvAssignmentVehicle vehicle) {
		this.vehicle = vehicle;
	}

	public final void onClick(final View view) {
		vehicle.driverSession.setOffline(false);
		vehicle.finish();
	}
	
}
