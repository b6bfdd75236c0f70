/*
 * Reloads the current driver in the background and registers for push if one exists, then on the
 * UI thread opens the home screen or logs out. An exception during the reload counts as no stored
 * driver.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.os.AsyncTask;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Checks whether a logged-in driver is already stored.
 */
final class StoredLoginCheckTask extends
		AsyncTask {

	private StoredLoginCheckTask(AtvLogin atvlogin) {
		login=atvlogin;
	}

	StoredLoginCheckTask(AtvLogin atvlogin, byte byte0) {
		this(atvlogin);
	}

	private Boolean checkStoredLogin() {
		Boolean flag = false;
		try{
			DriverSession driversession = DataManager.getInstance(
					login.getApplicationContext()).reloadCurrentDriver();
			flag = driversession != null;
			if (flag)
				AtvLogin.registerForPush(login);
		}catch(Exception e){
			AppLogger.getInstance(login.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(login.getApplicationContext(), this
					.getClass().getName());
		}
		return flag;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		return checkStoredLogin();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean flag = (Boolean) obj;
		// Dismissing the progress dialog has its own try with errors ignored, so a failure there
		// never stops the home screen or logout step below.
		try {
			if (login.progressDialog != null && login.progressDialog.isShowing())
				login.progressDialog.dismiss();
		} catch (Exception e) {
		}
		
		try{
			if (flag) {
				AtvLogin.openHomeScreen(login);
			} else {
				// When there is no stored driver or the reload failed, logout clears the session
				// state and the login screen stays showing.
				DataManager.getInstance(login.getApplicationContext())
						.logout();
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
