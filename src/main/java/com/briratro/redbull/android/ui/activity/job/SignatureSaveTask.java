/*
 * Saves the drawn signature in an AsyncTask. onPreExecute shows a blocking progress dialog kept in
 * signature.progressDialog, and doInBackground runs saveSignature. onPostExecute dismisses the
 * dialog, then either shows a failure message or sets RESULT_OK and finishes. saveSignature writes
 * the PNG to the files directory and again under OUTBOX/. It then deletes the earlier signature
 * file named in the job's end location and passes a StatusUpdate and a TripSummary to
 * job.applyUpdateWithFile. The boolean from that call is the task's result.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.TripSummary;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.FilePermissions;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SignatureSaveTask extends AsyncTask {
	final AtvJobSignature signature;

	private SignatureSaveTask(AtvJobSignature signature) {
		this.signature = signature;
	}

	/**
	 * The byte value is never read.
	 */
	SignatureSaveTask(AtvJobSignature signature, byte unused) {
		this(signature);
	}

	private Boolean saveSignature() {
		Boolean saved = false;
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// Name pattern: "SIG" + log id + "_" + a 14-digit timestamp + ".png". For log id 42
			// this is "SIG42_<yyyyMMddHHmmss>.png".
			String fileName = (new StringBuilder("SIG"))
					.append(signature.job.getLogId()).append("_")
					.append(dateFormat.format(new Date())).append(".png")
					.toString();
			String filePath = signature.getApplicationContext()
					.getFilesDir() + "/" + fileName;
			// If this first write fails, saved stays false and nothing else happens.
			if (this.signature.signatureView.saveToFile(filePath)) {

				FilePermissions.grantReadWriteAccess(this.signature
						.getApplicationContext(), filePath);

				File outboxDir = new File(signature.getApplicationContext()
						.getFilesDir() + "/OUTBOX/");
				// If creating the directory or granting access throws, the method returns false
				// before any update is built.
				if (!outboxDir.exists()) {
					try {
						outboxDir.mkdir();
						FilePermissions.grantFullAccess(this.signature
								.getApplicationContext(), outboxDir);
					} catch (Exception exception) {
						AppLogger.getInstance(signature
								.getApplicationContext());
						AppLogger.errorWithThrowable("Directory create failed!",
								exception);
						return saved;
					}
				}
				String outboxFilePath = this.signature
						.getApplicationContext().getFilesDir()
						+ "/OUTBOX/" + fileName;

				if (this.signature.signatureView.saveToFile(outboxFilePath)) {
					StatusUpdate status = new StatusUpdate(signature
							.getApplicationContext());
					status.setId(signature.job.getLogId());
					status.setKind(signature.user.getDriverId());
					// The vehicle field holds "timeZoneId|fileName".
					status.setVehicle((new StringBuilder(this.signature.user
							.getTimeZoneId())).append("|").append(fileName)
							.toString());

					TripSummary trip = new TripSummary();
					trip.setDriverName(fileName);
					trip.setVehicleName("OUTBOX/");
					trip.setLocation(this.signature.user.getTimeZoneId());
					trip.setDistance(1);
					trip.setDuration(0);

					// remove the file of a previously saved signature
					if (this.signature.job
							.getEndLocation() != null
							&& this.signature.job
									.getEndLocation().length() > 0) {
						try {
							// Takes the text after the first "|" as the old file name. A missing
							// part throws, and the empty catch skips the delete.
							String pendingFileName = ((String) this.signature.job
									.getEndLocation().split("\\|")[1]);
							signature.getApplicationContext().deleteFile(
									pendingFileName);
						} catch (Exception exception1) {
						}
					}
					// The old file is deleted before this call, so it is gone even when the update
					// returns false.
					saved = this.signature.job.applyUpdateWithFile(
							this.signature.getApplicationContext(), status,
							trip);
				}
			}

		} catch (Exception exception2) {
			AppLogger.getInstance(this.signature.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception2);
			AppUtils.broadcastException(this.signature.getApplicationContext(),
					this.getClass().getName());
		}
		return saved;
	}

	protected final Object doInBackground(Object aobj[]) {
		return saveSignature();
	}

	protected final void onPostExecute(Object aobj) {
		Boolean saved = (Boolean) aobj;
		try {
			if (signature.progressDialog != null) {
				signature.progressDialog.dismiss();
			}

			// On false or null the page stays open so the user can try again.
			if (saved == null || !saved) {
				AppUtils.showMessage(this.signature, this.signature
						.getString(R.string.page_job_signature_save_failure));
			} else {

				this.signature.setResult(Activity.RESULT_OK);
				this.signature.finish();
			}
		} catch (Exception exception) {
			AppLogger.getInstance(this.signature.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(this.signature.getApplicationContext(),
					this.getClass().getName());
		}
		return;
	}

	protected final void onPreExecute() {
		// In ProgressDialog.show the last two flags make the dialog indeterminate and not
		// cancelable by the user.
		signature.progressDialog = ProgressDialog.show(this.signature, "",
				this.signature.getString(R.string.alert_dialog_progressing),
				true, false);
	}

}
