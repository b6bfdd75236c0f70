/*
 * Sends the vehicle chosen in AtvAssignmentVehicle's list: the clicked position indexes
 * assignedVehicles, and the item's token and batch id go into a SyncRequest queued for sync. The
 * session is then marked offline and paused, and the screen closes.
 */
package com.briratro.redbull.android.ui.activity.assignment;

import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class VehicleItemClickListener implements AdapterView.OnItemClickListener {
	final AtvAssignmentVehicle vehicle;

	VehicleItemClickListener(final AtvAssignmentVehicle vehicle) {
		this.vehicle = vehicle;
	}

	public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
		try {
			final EventUploader assignedVehicle = (EventUploader) vehicle.assignedVehicles.get(position);

			final SyncRequest request = new SyncRequest();
			request.setTimestamp(null);
			request.setPayload(assignedVehicle.getToken());
			request.setStatusCode(assignedVehicle.getBatchId());
			request.setSequenceNumber(vehicle.driverSession.getDriverId());
			// The intent's start time is used directly, with no fallback to the current time such
			// as the registration screen has.
			request.setStartTime(DateTimeUtils.calendarFromMillisUtc(vehicle.startTime));

			DriverSession.enqueueSync(vehicle.getApplicationContext(), request, false);
			vehicle.driverSession.setOffline(true);
			vehicle.driverSession.pause();

			// As with not driving, the session's vehicle and trailer ids follow the choice only
			// when its start time is later than the last timecard time; offline and paused are set
			// regardless.
			if (vehicle.driverSession.getLastTimecardTime() < request.getStartTime().getTimeInMillis()) {
				vehicle.driverSession.setLastTimecardTime(request.getStartTime().getTimeInMillis());
				vehicle.driverSession.setVehicleId(assignedVehicle.getToken());
				vehicle.driverSession.setTrailerId(assignedVehicle.getDeviceId());
			}
			// and finish
			vehicle.finish();
		} catch (Exception e) {
			AppLogger.getInstance(vehicle.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(vehicle.getApplicationContext(), this.getClass().getName());
		}
	}
}
