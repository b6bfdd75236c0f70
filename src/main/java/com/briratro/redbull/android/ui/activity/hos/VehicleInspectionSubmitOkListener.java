/*
 * Closes the vehicle inspection screen when the OK button of the submit task's success dialog is
 * pressed, reaching the activity through the task.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

final class VehicleInspectionSubmitOkListener
implements android.content.DialogInterface.OnClickListener {

	private final VehicleInspectionSubmitTask task;

	VehicleInspectionSubmitOkListener( VehicleInspectionSubmitTask task ) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int which) {
		task.activity.finish();
	}
}
