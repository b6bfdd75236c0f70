/*
 * Logs a co-driver in through the remote driver service off the UI thread and, on success, stores
 * the resulting session through DataManager. The background step builds a DriverSession from the
 * returned DriverDetails and reduces the outcome to an integer code. onPostExecute dismisses the
 * shared progress dialog, then opens the co-driver dashboard or shows one of three messages. It
 * uses the same codes as CoDriverLoginCheckTask, but a failure ends in a plain message rather than
 * a retry dialog.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.DriverAppServiceClient;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class CoDriverRemoteLoginTask extends AsyncTask<Object, Object, Object> {
	final AtvCoDriverLogin activity;

	private CoDriverRemoteLoginTask(AtvCoDriverLogin activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is unused; it only picks this overload over the private constructor.
	 */
	CoDriverRemoteLoginTask(AtvCoDriverLogin activity, byte ignored) {
		this(activity);
	}

	private Integer submitLogin() {
		// Stays 1 when the service returns null, when the license state is not "Success", or when
		// an exception is thrown.
		Integer result = 1;
		try {
			String username = activity.usernameField.getText().toString();
			String password = activity.passwordField.getText().toString();

			// main driver cannot login as co-driver
			if (!activity.currentDriver.getDriverKey().equals(username)) {

				DriverAppServiceClient client = DriverAppServiceClient
						.getInstance(activity.getApplicationContext());
				DriverDetails driver = client.login(username, password);

				// The state must match "Success" exactly and case-sensitively; any other value
				// leaves the code at 1.
				if (driver != null
						&& driver.getLicenseState().equals(
								"Success")) {

					DataManager dataManager = DataManager
							.getInstance(activity.getApplicationContext());

					// The session is built from the returned details plus the typed username and
					// password. It must be filled before hasHoursOfService and isSimulationMode
					// are read from it below.
					DriverSession driverSession = new DriverSession(
							activity.getApplicationContext());
					driverSession.setDriverId(driver.getEmployeeId());
					driverSession.setLastStatusCode(driver.getFirstName());
					driverSession.setLastStatusText(driver.getLastName());
					driverSession.setRuleSetType(driver.getVersion());
					driverSession.setDriverKey(username);
					driverSession.setDriverName(password);
					driverSession.setDeviceId(driver.getEmail());
					driverSession.setTimeZoneId(driver.getPhone());
					driverSession.setSettings(driver.getExtraAttributes());

					// Only a session that has hours of service and matches the main driver's
					// simulation mode is saved; otherwise nothing is stored and the code is 2.
					if (driverSession.hasHoursOfService()
							&& activity.currentDriver.isSimulationMode() == driverSession
									.isSimulationMode()) {
						// A false return from setDriver turns an otherwise accepted login into
						// code 1.
						boolean saved = dataManager.setDriver(driverSession,
								true);
						if (saved) {
							result = 0;
						} else {
							result = 1;
						}
					} else {
						result = 2;
					}
				}
			} else {
				result = 3;
			}
		} catch (Exception e) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(),
					getClass().getName());
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return submitLogin();
	}

	@Override
	protected void onPostExecute(Object result) {
		Integer returnValue = (Integer) result;
		try {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			if (returnValue == 0) {
				Intent intent = new Intent();
				intent.setClass(activity, AtvHosCoDriverDashboard.class);
				activity.startActivity(intent);
			} else if (returnValue == 2) {
				AppUtils.showMessage(activity,
						activity.getString(R.string.page_login_feature_not_enabled));
			}else if (returnValue == 3) {
				AppUtils.showMessage(activity,
						activity.getString(R.string.page_hos_co_driver_login_by_main_driver_warning));
			} else {
				// Reached by code 1 and by any other value that is not 0, 2 or 3.
				AppUtils.showMessage(activity,
						activity.getString(R.string.page_login_login_fail));
			}
		} catch (Exception e) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(),
					getClass().getName());
		}
	}

	@Override
	protected void onPreExecute() {
		// Not cancelable; onPostExecute dismisses it whatever the result.
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.alert_dialog_progressing), true,
				false);
	}
}
