/*
 * Handles the connect-vehicle button of the dialog that CoDriverLoginCheckTask shows when a
 * co-driver login fails. When hours of service is off, it opens device pairing for a result with
 * request code 101. Otherwise it shows a progress dialog in the activity's shared field and asks
 * the activity to submit the login.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.activity.login.AtvDevicePair;

final class CoDriverConnectVehicleListener implements DialogInterface.OnClickListener {
		final CoDriverLoginCheckTask task;

		CoDriverConnectVehicleListener(CoDriverLoginCheckTask task) {
			this.task = task;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!DataManager.isHosEnabled()) {
				Intent intent = new Intent();
				intent.setClass(task.activity,
						AtvDevicePair.class);
				task.activity.startActivityForResult(intent,
						101);
			} else {
				task.activity.progressDialog = ProgressDialog.show(task.activity,
						"", task.activity
						.getString(R.string.alert_dialog_progressing), true,
						false);

				task.activity.submitLogin();
			}
		}
	}
