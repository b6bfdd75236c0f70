/*
 * Saves the wizard's current page in the background, then moves the wizard forward. doInBackground
 * passes the first execute argument to driver.updateRule. On success, onPostExecute dismisses the
 * progress dialog, then either advances the flipper on pages 0 to 4 or, on page 5, returns
 * RESULT_OK and closes the activity. A false result keeps the current page and shows the
 * update-failed message.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class SetupStepTask extends AsyncTask {
	final AtvSetup activity;

	private SetupStepTask(AtvSetup atvsetup) {
		super();
		activity = atvsetup;
	}

	SetupStepTask(AtvSetup atvsetup, byte unused) {
		this(atvsetup);
	}

	/**
	 * Only element 0 is saved. An empty array or an exception from updateRule returns false, and
	 * the exception is logged and broadcast.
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
				activity.progressDialog.dismiss();
			}
			if (((Boolean) obj).booleanValue()) {
				// The label depends on the page being left. Leaving page 4 lands on page 5, the
				// last one, so the button reads finish. Leaving page 2 lands on page 3, so it
				// reads next.
				if (activity.pageFlipper.getDisplayedChild() < 5) {
					if (activity.pageFlipper.getDisplayedChild() == 4) {
						activity.nextButton.setText(activity
								.getString(R.string.page_hos_setup_button_finish));
					} else {
						activity.nextButton.setText(activity
								.getString(R.string.page_hos_setup_button_next));
					}
					// dailyLog is re-read from the driver before the flipper moves, so the next
					// page shows the record as just saved.
					activity.dailyLog = activity.driver
							.getCurrentRule();
					// The false passed here pairs with the true that SetupSaveTask passes when
					// stepping back.
					activity.updateProgressBar(
							false, activity.layoutMode);
					activity.pageFlipper.showNext();
				} else if (activity.pageFlipper.getDisplayedChild() == 5) {
					// RESULT_OK is returned to the caller only after page 5 saves
					// successfully.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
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
		// The progress dialog cannot be cancelled by the user and is dismissed in onPostExecute
		// through the shared field.
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.alert_dialog_progressing), true,
				false);
	}
}
