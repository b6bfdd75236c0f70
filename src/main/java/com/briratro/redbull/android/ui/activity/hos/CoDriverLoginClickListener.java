/*
 * Handles the done button on the co-driver login screen by starting a login task: a remote login
 * task when the device reports a network connection, otherwise a local check task.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class CoDriverLoginClickListener implements View.OnClickListener {
	final AtvCoDriverLogin login;

	CoDriverLoginClickListener(AtvCoDriverLogin login) {
		this.login = login;
	}

	public final void onClick(View view) {
		try {
			// Clicks on any other view are ignored, and so is an empty username or password,
			// without any message.
			if (view.equals(this.login.doneButton)) {
				String username = this.login.usernameField.getText().toString();
				String password = this.login.passwordField.getText().toString();
				if (username.equals("") || password.equals("")) {
					return;
				}
				// getInstance is called with the context before the static isNetworkConnected
				// check; its return value is not kept.
				DeviceInfoManager.getInstance(this.login.getApplicationContext());
				if (DeviceInfoManager.isNetworkConnected()) {
					CoDriverRemoteLoginTask task = (new CoDriverRemoteLoginTask(this.login, (byte) 0));
					Void[] arr = new Void[0];
					task.execute(arr);
				} else {
					CoDriverLoginCheckTask checkTask = (new CoDriverLoginCheckTask(this.login, (byte) 0));
					Void[] arr = new Void[0];
					checkTask.execute(arr);
				}
			}
		} catch (Exception e) {
			AppLogger.getInstance(this.login.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils
					.broadcastException(this.login.getApplicationContext(), this.getClass().getName());
		}
	}
}
