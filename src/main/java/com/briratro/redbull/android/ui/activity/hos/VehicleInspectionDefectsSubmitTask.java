/*
 * Sends a defect report through the user session on a background thread while a non-cancelable
 * progress dialog is shown. onPostExecute dismisses that dialog. On success it shows a
 * non-cancelable alert whose OK button finishes the defects form through a separate listener; on
 * failure it shows a short message and leaves the form open.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class VehicleInspectionDefectsSubmitTask
extends AsyncTask<DefectReport, Void, Boolean> {

	/**
	 * Package-visible so the OK listener can reach and finish the activity.
	 */
	final AtvVehicleInspectionDefects activity;

	VehicleInspectionDefectsSubmitTask( AtvVehicleInspectionDefects activity ) {
		this.activity = activity;
	}

	protected final void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.alert_dialog_progressing), true, false);
	}

	private final Boolean saveDefects( DefectReport... defect ) {
		// The flag starts true, so an empty argument list counts as saved; only an exception from
		// submitDefectReport turns it false.
		Boolean saved = true;
		try {
			if( defect.length > 0 ) {
			    DefectReport defectReport = defect[0];
				activity.userSession.submitDefectReport( defectReport );
			}
		} catch (Exception e) {
			saved = false;
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(), this.getClass().getName());
		}

		return saved;
	}

	protected final Boolean doInBackground(DefectReport... defect) {
		return saveDefects( defect );
	}

	protected final void onPostExecute(Boolean saved) {
		try {
			if (activity.progressDialog != null) {
			    activity.progressDialog.dismiss();
            }

			if( saved ) {
			    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			    alertDialog.setMessage( activity.getString( R.string.page_vehicle_inspection_submit_succ ) );
			    // Because the alert cannot be cancelled, the defects form closes only through its
			    // OK button.
			    alertDialog.setCancelable(false);
			    alertDialog.setButton(activity.getString( R.string.alert_dialog_ok ), new VehicleInspectionDefectsOkListener( this ));
			    alertDialog.show();
            } else {
                AppUtils.showMessage(activity, activity.getString(R.string.page_vehicle_inspection_submit_fail));
            }
		} catch (Exception e) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(), this.getClass().getName());
		}
	}
}
