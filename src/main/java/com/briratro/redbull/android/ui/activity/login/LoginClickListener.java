/*
 * Starts a login when the done button is tapped with both fields filled: it sets the screen
 * orientation, shows a progress dialog kept on the activity for the task to dismiss, and runs the
 * server task if the network is connected or the local task otherwise.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.app.ProgressDialog;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class LoginClickListener implements android.view.View.OnClickListener {
	LoginClickListener(AtvLogin atvlogin) {
		login=atvlogin;
	}

	@Override
	public final void onClick(View v) {
		String username, password;
		try{
			if (v.equals(login.doneButton)) {
				username = login.usernameField.getText().toString();
				password = login.passwordField.getText().toString();
				// An empty username or password does nothing, with no message and no dialog.
				if (!username.equals("") && !password.equals("")) {
					login.setScreenOrientation();
					// Indeterminate and not cancelable, so it stays until a task's onPostExecute
					// dismisses it.
					login.progressDialog = ProgressDialog.show(login, "", login
							.getString(R.string.alert_dialog_progressing), true,
							false);

					DeviceInfoManager.getInstance(
							login.getApplicationContext());
					if (DeviceInfoManager.isNetworkConnected()) {
						new ServerLoginTask(login, (byte)0).execute(new Void[0]);
					} else {
						new LocalLoginTask(login, (byte)0).execute(new Void[0]);
					}
				}
			}
		}catch(Exception e){
			AppLogger.getInstance(login.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(login.getApplicationContext(), this
					.getClass().getName());
		}
	}
	final AtvLogin login;
}
