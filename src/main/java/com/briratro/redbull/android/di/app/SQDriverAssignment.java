/*
 * Fetches the driver's current assignment from the service client for the session's driver id and
 * copies the vehicle, trailer and timecard time into the session.
 */
package com.briratro.redbull.android.di.app;

import android.content.Context;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.service.DriverAppServiceClient;

/**
 * <p>SQDriverAssignment fetches the driver's current assignment
 * and applies it to the session.</p>
 */
public class SQDriverAssignment implements IDriverAssignment {
	@Override
	public final void assign(DriverSession session,Context context) {
        SyncRequest driverAssignment = DriverAppServiceClient.getInstance(context).getDriverAssignment(session.getDriverId());
        // A null reply leaves the session untouched; otherwise the session is paused first, then
        // payload, message and start time are written as vehicle id, trailer id and last timecard
        // time in milliseconds.
        if(driverAssignment != null) {
        	session.pause(); 
            session.setVehicleId(driverAssignment.getPayload());
            session.setTrailerId(driverAssignment.getMessage());
            session.setLastTimecardTime(driverAssignment.getStartTime().getTimeInMillis());
        }
	}
}
