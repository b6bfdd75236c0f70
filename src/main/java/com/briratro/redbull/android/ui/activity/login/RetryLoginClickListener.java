/*
 * Retries login from the failed offline login dialog by showing a fresh progress dialog on the
 * activity and starting the server task if the network is now connected, or the local task again
 * otherwise.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.DeviceInfoManager;

final class RetryLoginClickListener implements
		android.content.DialogInterface.OnClickListener {

	RetryLoginClickListener(LocalLoginTask locallogintask) {
		loginTask=locallogintask;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// The fields are not re-checked here; each task reads them again when it runs.
		loginTask.login.progressDialog = ProgressDialog.show(loginTask.login, "",
				loginTask.login.getString(R.string.alert_dialog_progressing), true,
				false);
		DeviceInfoManager.getInstance(
				loginTask.login.getApplicationContext());
		if (DeviceInfoManager.isNetworkConnected()) {
			new ServerLoginTask(loginTask.login, (byte)0).execute(new Void[0]);
		} else {
			new LocalLoginTask(loginTask.login, (byte)0).execute(new Void[0]);
		}
	}

	final LocalLoginTask loginTask;
}
