/*
 * Saves the amount typed on the AtvJobPrice page when the done button is pressed. The editor text
 * is padded to two decimals and the point is removed, giving a whole number of hundredths. That
 * number is compared with job.getOdometer(). Only a different value builds a StatusUpdate and
 * passes it to job.applyUpdate. Success sets RESULT_OK and closes the page, failure shows a
 * message, and an unchanged value closes the page with no result. Any exception is logged and
 * broadcast.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.app.Activity;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class PriceConfirmListener
		implements View.OnClickListener {
	final AtvJobPrice price;

	PriceConfirmListener(AtvJobPrice price) {
		this.price = price;
	}

	public final void onClick(View view) {
		try {
			if (view.equals(price.doneButton)) {
				String text = this.price.priceEditor.getText().toString();
				int index = text.indexOf('.');
				int length = text.length();
				// Pads to exactly two decimals: "12" becomes "1200", "12." becomes "12.00", and
				// "12.3" becomes "12.30". "12.34" is left as it is.
				if (index == -1 || index == length - 1)
				 text = (new StringBuilder(text)).append("00").toString();
				 else
				 if (index == length - 2)
				 text = (new StringBuilder(text)).append("0").toString();
				// "12.30" becomes "1230", so the value is in hundredths.
				String priceString = text.replace(".", "");
				int priceValue = 0;
				
				// A string that is not an int asks the page to finish; nothing is saved then.
				try {
					// Values above Integer.MAX_VALUE hundredths also throw here and take the
					// finish path.
					priceValue = Integer.valueOf(priceString);
				} catch (Exception e) {
					this.price.finish();
					return;
				}
				if (priceValue != this.price.job.getOdometer()) {
					StatusUpdate status = new StatusUpdate(
							this.price.getApplicationContext());
					status.setId(this.price.job.getLogId());
					status.setKind(this.price.user.getDriverId());
					// The status carries the new amount in hundredths in its sub status code.
					status.setSubStatusCode(Integer.valueOf(priceValue));
					status.setVehicle("");

					if (this.price.job.applyUpdate(this.price
							.getApplicationContext(), status)) {
						// If saving fails the page stays open with a message.
						this.price.setResult(Activity.RESULT_OK);
						this.price.finish();
					} else {
						AppUtils.showMessage(this.price, this.price
								.getString(R.string.page_job_price_change_failure));
					}
				} else {
					this.price.finish();
				}
			}

		} catch (Exception exception) {
			AppLogger.getInstance(this.price.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(this.price.getApplicationContext(),
					this.getClass().getName());
		}
	}
}
