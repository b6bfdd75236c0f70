/*
 * Handles the try-again button of the co-driver login failure dialog. It shows a progress dialog,
 * then runs the remote login task when the device reports a network connection, and the
 * session-based check task otherwise.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.DeviceInfoManager;

final class CoDriverRetryListener implements DialogInterface.OnClickListener {
		final CoDriverLoginCheckTask task;
		
		CoDriverRetryListener(CoDriverLoginCheckTask task){
			this.task = task;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			task.activity.progressDialog = ProgressDialog.show(
					task.activity,
					"",
					task.activity
							.getString(R.string.alert_dialog_progressing),
					true, false);

			// try to online log in first
			DeviceInfoManager.getInstance(
					task.activity.getApplicationContext());
			// New task objects are created each time because an AsyncTask instance can be executed
			// only once, so the task held by this listener cannot be rerun.
			if (DeviceInfoManager.isNetworkConnected()) {
				new CoDriverRemoteLoginTask(task.activity, (byte) 0).execute();
			} else {
				new CoDriverLoginCheckTask(task.activity, (byte) 0).execute();
			}

		}
	}
