/*
 * Turns a login reply from the serial callback into a stored driver session and reports the
 * outcome to the login screen's static message handler. Only a reply with the flag false is
 * handled: it first sends message 11 to dismiss the progress dialog, then sends message 12, whose
 * arg1 is 0 for success, 2 for an unsupported client and 1 otherwise.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.os.Message;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.serial.SerialCallback;
import com.briratro.redbull.android.util.TimeSyncManager;

/**
 * Callback that stores a received login result and reports it to the login screen's handler.
 */
final class LoginResponseCallback implements SerialCallback {

	/**
	 * The typed username and password are kept so they can be written into the new session
	 * alongside the reply's details.
	 */
	LoginResponseCallback(AtvLogin atvlogin, String s, String s1) {
		login=atvlogin;
		username=s;
		password=s1;
	}

	@Override
	public final void onLoginResult(DriverDetails driverdetails, boolean flag) {
		int result = 0;
		if (!flag) {
			AtvLogin.sMessageHandler.sendEmptyMessage(11);
			// A license state of "Success" builds a session from the reply's fields and saves it;
			// if setDriver refuses it, the result becomes 1.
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
				driversession
						.setDispatchNote(((DriverDetails) driverdetails)
								.getTimeZone());
				driversession
						.setCurrentRuleSetName(((DriverDetails) driverdetails)
								.getLanguage());
				if (datamanager.setDriver(driversession, false)) {
					TimeSyncManager.getInstance(login.getApplicationContext());
					// Timecard history is synced only for a saved session that has a timecard.
					if (driversession.hasTimecard())
						TimecardActionCycle.syncHistory(login
								.getApplicationContext());
				}else
					result = 1;
			} else {
				// Example: a null reply gives 1, a "ClientNotSupported" state gives 2, and any
				// other state gives 1.
				result = driverdetails != null && ((DriverDetails) driverdetails).getLicenseState().equals("ClientNotSupported") ? 2 : 1;
			}
			Message message = new Message();
			message.what = 12;
			message.arg1 = result;
			AtvLogin.sMessageHandler.sendMessage(message);
		}
	}

	final AtvLogin login;
	final String username;
	final String password;
}
