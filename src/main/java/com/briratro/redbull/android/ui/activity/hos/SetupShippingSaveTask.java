/*
 * Saves a rule record in the background, then refreshes the setup screen's shipping list instead
 * of changing pages. A progress dialog blocks input while it runs. The record is the first execute
 * argument and is saved through driver.updateRule. On success, onPostExecute re-reads the current
 * rule into dailyLog and notifies shippingAdapter, which draws from dailyLog. A false result shows
 * the shipping-update failure message.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class SetupShippingSaveTask extends AsyncTask {
	final AtvSetup activity;

	private SetupShippingSaveTask(AtvSetup atvsetup) {
		super();
		activity = atvsetup;
	}

	SetupShippingSaveTask(AtvSetup atvsetup, byte unused) {
		this(atvsetup);
	}

	/**
	 * Only element 0 is saved. An empty array or an exception from updateRule gives false, and the
	 * exception is logged and broadcast.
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
				// dailyLog must be replaced before the notify call, because the adapter's getCount
				// and getView read it directly.
				activity.dailyLog = activity.driver
						.getCurrentRule();
				activity.shippingAdapter.notifyDataSetChanged();
			} else {
				AppUtils.showMessage(
						activity,
						activity.getString(R.string.page_hos_setup_update_shipping_fail));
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
		// The dialog is stored in the shared activity field so onPostExecute can dismiss it, and
		// the user cannot cancel it.
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.alert_dialog_progressing), true,
				false);
	}
}
