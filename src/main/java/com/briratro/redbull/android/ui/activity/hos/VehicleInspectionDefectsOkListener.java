/*
 * Closes the defects form when the OK button of the submit task's success dialog is pressed,
 * reaching the activity through the task's field.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

final class VehicleInspectionDefectsOkListener
implements android.content.DialogInterface.OnClickListener {

	private final VehicleInspectionDefectsSubmitTask task;

	VehicleInspectionDefectsOkListener( VehicleInspectionDefectsSubmitTask task ) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int which) {
		task.activity.finish();
	}
}
