/*
 * Saves a rule record in the background, then reloads the shipping screen's list from the driver's
 * current rule. doInBackground passes the first execute argument to driver.updateRule. On success,
 * onPostExecute empties shippingDocs, copies in every Period of the current rule's breaks,
 * notifies the adapter and clears the Period held by the remove-confirm listener. A false result
 * shows the shipping-update failure message and leaves the list as it was.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.Period;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

final class ShippingLoadTask extends AsyncTask {
	final AtvShipping activity;

	private ShippingLoadTask(AtvShipping atvshipping) {
		super();
		activity = atvshipping;
	}

	ShippingLoadTask(AtvShipping atvshipping, byte unused) {
		this(atvshipping);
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
				// reload the list from the saved record
				activity.shippingDocs.clear();
				// Clearing first stops periods from appearing twice; when the rule has no breaks,
				// the list ends up empty.
				if (activity.driver
						.getCurrentRule().getBreaks() != null) {
					for (Period period : (List<Period>) activity.driver
							.getCurrentRule().getBreaks().getPeriods()) {
						activity.shippingDocs.add(period);
					}

				}
				// The adapter reads shippingDocs directly, so it is notified only after the list
				// is fully rebuilt.
				activity.shippingAdapter.notifyDataSetChanged();
				if (activity.removeCallback != null) {
					// After a reload the confirm listener holds no Period, so a confirmation
					// without a new row tap passes null to removeShippingDoc.
					activity.removeCallback.setShipping(null);
				}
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
		// The progress dialog cannot be cancelled by the user and is dismissed in onPostExecute
		// through the shared activity field.
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.alert_dialog_progressing), true,
				false);
	}
}
