/*
 * Logs in against the remote service in the background, saves the returned driver as the current
 * session and registers for push, then routes on the UI thread by a result code. The code is 0 for
 * a saved login, 2 when the server reports an unsupported client, and 1 for every other outcome,
 * including exceptions. onPostExecute dismisses the caller's progress dialog, clears the stored
 * session on failure, and shows a dialog whose listener unlocks orientation or opens the home
 * screen.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class ServerLoginTask extends AsyncTask {

	private ServerLoginTask(AtvLogin atvlogin) {
		login=atvlogin;
	}

	ServerLoginTask(AtvLogin atvlogin, byte byte0) {
		this(atvlogin);
	}

	/**
	 * Starts at 1 and moves to 0 only after setDriver succeeds and push registration returns, so
	 * an exception at any earlier step leaves 1.
	 */
	private Integer loginOnline() {
		Integer integer = Integer.valueOf(1);
		try{
			String username = login.usernameField.getText()
					.toString();
			String password = login.passwordField.getText()
					.toString();
			DriverDetails driverdetails = com.briratro.redbull.android.service.DriverAppServiceClient
					.getInstance(login.getApplicationContext()).login(username, password);
			// A reply with license state "Success" is copied field by field into a new
			// DriverSession, and the username and password are also set on it.
			if (driverdetails != null && ((DriverDetails) driverdetails).getLicenseState().equals("Success")) {
				DataManager datamanager = DataManager
						.getInstance(login.getApplicationContext());
				DriverSession driversession = new DriverSession(
						login.getApplicationContext());
				driversession.setDriverId(((DriverDetails) driverdetails)
						.getEmployeeId());
				driversession
						.setLastStatusCode(((DriverDetails) driverdetails)
								.getFirstName());
				driversession
						.setLastStatusText(((DriverDetails) driverdetails)
								.getLastName());
				driversession.setRuleSetType(((DriverDetails) driverdetails)
						.getVersion());
				driversession.setDriverKey(username);
				driversession.setDriverName(password);
				driversession.setDeviceId(((DriverDetails) driverdetails)
						.getEmail());
				driversession.setTimeZoneId(((DriverDetails) driverdetails)
						.getPhone());
				driversession.setSettings(((DriverDetails) driverdetails)
						.getExtraAttributes());
				driversession.setDispatchNote(((DriverDetails) driverdetails)
						.getTimeZone());
				driversession.setCurrentRuleSetName(((DriverDetails) driverdetails)
						.getLanguage());
				// If setDriver returns false, the code stays 1 and no timecard sync or push
				// registration happens.
				if (datamanager.setDriver(driversession, false)) {
					TimeSyncManager.getInstance(login.getApplicationContext());
				
					
					if (driversession.hasTimecard())
						TimecardActionCycle.syncHistory(login
								.getApplicationContext());
					AtvLogin.registerForPush(login);
						
					integer = Integer.valueOf(0);
				}
			} else {
				// Example: a "ClientNotSupported" state gives 2, while a null reply or any other
				// state keeps 1.
				integer = (driverdetails != null && ((DriverDetails) driverdetails)
						.getLicenseState().equals("ClientNotSupported")) ? Integer.valueOf(2)
						: integer;
			}
		}catch(Exception e){
			AppLogger.getInstance(login.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(login.getApplicationContext(), this
					.getClass().getName());
		}
		return integer;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		return loginOnline();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Integer integer = (Integer) obj;
		try {
			if (login.progressDialog != null && login.progressDialog.isShowing()) {
				login.progressDialog.dismiss();
			}
			// On success it checks for stale sync items; if any exist, a non-cancelable warning
			// appears and the method returns without unlocking orientation, leaving
			// OnlineSyncWarningListener to unlock it and open the home screen.
			if (integer != null && integer.intValue() == 0) {
				Boolean flag1 = SvcSyncHosData.hasStaleItem(login.getApplicationContext());
                boolean flag = false;
                if (flag1)
                {
                    flag = true;
                }               

				if (flag) {
					AlertDialog alertdialog = (new android.app.AlertDialog.Builder(login))
							.setMessage(login.getString(R.string.warning_dialog_driver_status_out_sync))
							.setCancelable(false).create();
					
					alertdialog.setButton(login.getString(R.string.alert_dialog_ok), new OnlineSyncWarningListener(this));
					alertdialog.setTitle(login.getString(R.string.alert_dialog_title_warning));
					alertdialog.show();
					return;
				} else {
					AtvLogin.unlockOrientation(login);
					AtvLogin.openHomeScreen(login);
				}
			} else if (integer != null && integer.intValue() == 2) {
				DataManager.getInstance(login.getApplicationContext())
					.logout();            
				AppUtils.showMessageWithListener(login, login
						.getString(R.string.page_login_upgrade_required),
						new UpgradeRequiredDialogListener(this));
			} else {
				DataManager.getInstance(login.getApplicationContext())
					.logout();
				AppUtils.showMessageWithListener(login, login
						.getString(R.string.page_login_login_fail),
						new LoginFailedDialogListener(this));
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
