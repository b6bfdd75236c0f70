package com.briratro.redbull.android.ui.activity.assignment;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Shared by the retry and OK buttons of the failure screen, dispatched by comparing the clicked
 * view. Retry opens the registration screen again for the same start time and registration (this
 * screen closes when that one reports RESULT_OK); OK clears the offline flag and closes.
 */
final class ResultClickListener implements View.OnClickListener {
	final AtvResult result;

	ResultClickListener(final AtvResult result) {
		this.result = result;
	}

	public final void onClick(final View view) {
		try {
			if (view.equals(result.retryButton)) {
				final Intent intent = new Intent(result, AtvRegistration.class);
				intent.putExtra("com.briratro.redbull.android.service.Assignment.StartTime", result.startTime);
				intent.putExtra("com.briratro.redbull.android.service.Assignment.Registration", result.registration);
				result.startActivityForResult(intent, 100);
			} else if (view.equals(result.okButton)) {
				result.driverSession.setOffline(false);
				result.finish();
			}
		} catch (Exception e) {
			AppLogger.getInstance(result.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(result.getApplicationContext(), getClass().getName());
		}
	}
}
