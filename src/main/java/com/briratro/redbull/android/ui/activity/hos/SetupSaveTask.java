/*
 * Saves a rule record in the background and then moves the setup wizard back one page. While it
 * runs, a progress dialog covers the screen. doInBackground passes the first execute argument to
 * driver.updateRule. On success, onPostExecute re-reads the current rule into dailyLog, updates
 * the progress bar and shows the previous page. A false result shows the update-failed message and
 * leaves the page unchanged.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class SetupSaveTask extends AsyncTask {
	final AtvSetup activity;

	private SetupSaveTask(AtvSetup atvsetup) {
		super();
		activity = atvsetup;
	}

	SetupSaveTask(AtvSetup atvsetup, byte unused) {
		this(atvsetup);
	}

	/**
	 * Only element 0 is saved. An empty array returns false, and any exception from updateRule is
	 * logged, broadcast and also returns false.
	 */
	private Boolean save(RuleRecord ruleentry[]) {
		Boolean flag = false;
		try {
			if (ruleentry.length > 0) {
				flag = activity.driver
						.updateRule(ruleentry[0]);
			}
		} catch (Exception exception) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(activity.getApplicationContext(),
					getClass().getName());
		}
		return flag;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		return save((RuleRecord[]) aobj);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		try {
			obj = (Boolean) obj;
			if (activity.progressDialog != null) {
				// The dialog is taken from the shared activity field, which onPreExecute filled.
				activity.progressDialog.dismiss();
			}
			if (((Boolean) obj).booleanValue()) {
				// On page 0 there is no earlier page, so a successful save changes nothing on
				// screen.
				if (activity.pageFlipper.getDisplayedChild() > 0) {
					activity.dailyLog = activity.driver
							.getCurrentRule();
					activity.updateProgressBar(true,
							activity.layoutMode);
					activity.pageFlipper.showPrevious();
					activity.nextButton
							.setText(R.string.page_hos_setup_button_next);
				}
			} else {
				AppUtils.showMessage(activity, activity
						.getString(R.string.page_hos_setup_update_fail));
			}
		} catch (Exception exception) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(activity.getApplicationContext(),
					getClass().getName());
		}
	}

	@Override
	protected final void onPreExecute() {
		// The dialog cannot be cancelled by the user and stays up until onPostExecute dismisses
		// it.
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.alert_dialog_progressing), true,
				false);
	}
}
