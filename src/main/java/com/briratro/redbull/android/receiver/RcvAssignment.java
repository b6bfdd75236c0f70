/*
 * Turns two assignment broadcasts into activity launches, copying the extras under the same keys.
 * A "Vehicle" broadcast with a start time and a vehicle list opens AtvAssignmentVehicle, and a
 * "Fail" broadcast with a start time and a registration opens AtvResult. Any other action, or a
 * broadcast with its required extras missing, is ignored.
 */
package com.briratro.redbull.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.ui.activity.assignment.AtvAssignmentVehicle;
import com.briratro.redbull.android.ui.activity.assignment.AtvResult;

import java.io.Serializable;
import java.util.List;

public class RcvAssignment extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without an action gives null here, and the equals calls below then throw
		// NullPointerException.
		String actionString = intent.getAction();
		String startTimeString = "com.briratro.redbull.android.service.Assignment.StartTime";
		String registrationString = "com.briratro.redbull.android.service.Assignment.Registration";
		String vehiclesString = "com.briratro.redbull.android.service.Assignment.Vehicles";
		long startTime;
		String registration;
		Serializable vehicles;
		
		if (actionString.equals("com.briratro.redbull.android.service.Assignment.Vehicle")) {
			// -1 is the "missing" marker, so a start time of 0 is still accepted by the check
			// below.
			startTime = intent.getLongExtra(startTimeString, -1L);
			registration = intent.getStringExtra(registrationString);
			vehicles = intent.getSerializableExtra(vehiclesString);
			// Only the start time and the list are checked; registration may be null and is passed
			// on as is.
			if (startTime > -1 && vehicles instanceof List<?>) {
				Intent newIntent = new Intent();
				// NEW_TASK is needed because the receiver's context is not an Activity.
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newIntent.putExtra(startTimeString, startTime);
				newIntent.putExtra(registrationString, registration);
				newIntent.putExtra(vehiclesString, vehicles);
				newIntent.setClass(context, AtvAssignmentVehicle.class);
				context.startActivity(newIntent);
			}
		} else if (actionString.equals("com.briratro.redbull.android.service.Assignment.Fail")) {
			startTime = intent.getLongExtra(startTimeString, -1L);
			registration = intent.getStringExtra(registrationString);
			if (startTime > -1 && registration != null) {
				Intent newIntent = new Intent();
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newIntent.putExtra(startTimeString, startTime);
				newIntent.putExtra(registrationString, registration);
				newIntent.setClass(context, AtvResult.class);
				context.startActivity(newIntent);
			}
		}
	}
}
