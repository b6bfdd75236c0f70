/*
 * Routes the three buttons of AtvJobSignature. Clear wipes signatureView and cancel closes the
 * page without a result. Done starts a SignatureSaveTask, which saves off the UI thread and closes
 * the page itself when the save succeeds.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.view.View;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class SignatureClickListener
		implements View.OnClickListener {
	final AtvJobSignature signature;

	SignatureClickListener(AtvJobSignature signature) {
		this.signature = signature;
	}

	public final void onClick(View view) {
		try {
			if (view.equals(this.signature.clearButton)) {
				this.signature.signatureView.clear();
			} else if (view.equals(this.signature.cancelButton)) {
				this.signature.finish();
			} else if (view.equals(this.signature.doneButton)) {
				try {
					// The byte argument only selects the package-visible constructor; its value is
					// never read.
					SignatureSaveTask task = new SignatureSaveTask(signature,
							(byte) 0);
					task.execute();
				} catch (Exception exception1) {
					AppLogger.getInstance(this.signature.getApplicationContext());
					// Only a failure to start the task lands here, and it is logged without being
					// broadcast.
					AppLogger.error(exception1.getMessage());
				}

			} 
		} catch (Exception exception) {
			AppLogger
					.getInstance(this.signature.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(
					this.signature.getApplicationContext(), this.getClass()
							.getName());
		}
	}
}
