/*
 * Saves an edited rule record through the user session on a background thread, then reports the
 * result. onPreExecute shows a progress dialog on the UI thread, and doInBackground passes only
 * the first record to updateRule. onPostExecute dismisses the dialog and shows the success or
 * failure message according to the returned flag.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class TruckTrailersUpdateTask
extends AsyncTask<RuleRecord, Void, Boolean> {

	private final AtvTruckTrailers activity;

	TruckTrailersUpdateTask( AtvTruckTrailers activity ) {
		this.activity = activity;
	}

	protected final void onPreExecute() {
		// The dialog is indeterminate and not cancelable, so the user cannot close it before
		// onPostExecute dismisses it.
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.alert_dialog_progressing), true, false);
	}

	private final Boolean saveTrailer(RuleRecord... truckTrailer) {
		// The flag stays false for an empty argument list or when updateRule throws, so both cases
		// show the failure message.
		Boolean saved = false;
		try {
			if (truckTrailer.length > 0) {
				RuleRecord truckTrailerTemp = truckTrailer[0];
				saved = activity.userSession.updateRule( truckTrailerTemp );
			}
		} catch (Exception e) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(), this.getClass().getName());
		}

		return saved;
	}

	protected final Boolean doInBackground(RuleRecord... truckTrailer) {
		return saveTrailer(truckTrailer);
	}

	protected final void onPostExecute(Boolean result) {
		try {
			if (activity.progressDialog != null) {
			    activity.progressDialog.dismiss();
            }
			if( result ) {
			    AppUtils.showMessage(activity, activity.getString(
			    		R.string.page_hos_setup_update_truck_trailer_succ));
            } else {
                AppUtils.showMessage(activity, activity.getString(
                		R.string.page_hos_setup_update_truck_trailer_fail));
            }
		} catch (Exception e) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(), this.getClass().getName());
		}
	}
}
