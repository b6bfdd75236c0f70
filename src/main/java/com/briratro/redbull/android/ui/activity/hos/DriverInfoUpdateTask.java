/*
 * Saves one edited rule for the current driver off the UI thread. onPreExecute shows the shared
 * progress dialog, and the background step passes the first RuleRecord to updateRule.
 * onPostExecute dismisses the dialog, then either reloads the activity's driverSettings and
 * refreshes the list or shows an update failure message.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class DriverInfoUpdateTask extends AsyncTask<RuleRecord, Void, Boolean> {
	final AtvDriverInfo activity;

	private DriverInfoUpdateTask(AtvDriverInfo activity) {
		this.activity = activity;
	}

	DriverInfoUpdateTask(AtvDriverInfo activity, byte ignored) {
		this(activity);
	}

	private Boolean updateDriverInfo(RuleRecord... rules) {
		Boolean result = false;
		try {
			// Only the first record is used; with no records, or on an exception, the result stays
			// false.
			if (rules.length > 0) {
				RuleRecord rule = rules[0];
				result = activity.currentDriver.updateRule(rule);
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
	protected Boolean doInBackground(RuleRecord... params) {
		return updateDriverInfo(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			if (result) {
				// driverSettings is replaced before notifyDataSetChanged, so the adapter, which
				// reads it in each getView, shows the stored rule.
				activity.driverSettings = activity.currentDriver.getCurrentRule();
				activity.listAdapter.notifyDataSetChanged();
			} else {
				AppUtils.showMessage(activity,
						activity.getString(R.string.page_hos_setup_update_fail));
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
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.alert_dialog_progressing), true,
				false);
	}
}
