/*
 * Checks the typed credentials against locally stored driver data when there is no network, then
 * on the UI thread either opens the home screen or offers retry, vehicle pairing or cancel. The
 * background step returns a Boolean that onPostExecute reads, and onPostExecute also dismisses the
 * progress dialog the caller showed.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class LocalLoginTask extends AsyncTask {

	private LocalLoginTask(AtvLogin atvlogin) {
		login=atvlogin;
	}

	LocalLoginTask(AtvLogin atvlogin, byte byte0) {
		this(atvlogin);
	}

	/**
	 * True only when loginDriver returns a session; any exception is logged and broadcast and
	 * leaves the result false, which onPostExecute treats as a failed login.
	 */
	private Boolean loginLocally() {
		Boolean flag = false;
		try {
			String username = login.usernameField.getText()
					.toString();
			String password = login.passwordField.getText()
					.toString();
			DriverSession driversession = DataManager.getInstance(
					login.getApplicationContext()).loginDriver(username,
					password, false);
			flag = driversession != null;
		} catch (Exception e) {
			AppLogger.getInstance(login.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(login.getApplicationContext(), this
					.getClass().getName());
		}
		return flag;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		return loginLocally();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean flag = (Boolean) obj;
		try {
			if (login.progressDialog != null && login.progressDialog.isShowing()) {
				login.progressDialog.dismiss();
			}
			// On failure the stored session is cleared before the options appear; Try Again
			// restarts the online-or-offline choice, Connect Vehicle opens pairing, and Cancel has
			// no listener, so it only closes the dialog.
			if (flag) {
				AtvLogin.unlockOrientation(login);
				AtvLogin.openHomeScreen(login);
			} else {
				DataManager.getInstance(login.getApplicationContext())
						.logout();
				(new android.app.AlertDialog.Builder(login))
						.setMessage(
								login
										.getString(R.string.page_login_register_dialog_label))
						.setTitle(
								login
										.getString(R.string.page_login_register_dialog_title))
						.setPositiveButton(
								login
										.getString(R.string.page_login_register_dialog_try_again),
								new RetryLoginClickListener(this))
						.setNegativeButton(
								login
										.getString(R.string.page_login_register_dialog_connect_vehicle),
								new ConnectVehicleClickListener(this))
						.setNeutralButton(
								login.getString(R.string.confirm_dialog_cancel),
								null).create().show();
			}
		} catch (Exception e) {
			AppLogger.getInstance(login.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(login.getApplicationContext(), this
					.getClass().getName());
		}
	}

	final AtvLogin login;
}
