/*
 * Handles taps on a shipping row's remove button in the setup screen. The row's Period arrives as
 * the view tag and is stored in the activity's single SetupRemoveConfirmListener, which is created
 * on the first tap. A confirm dialog is built once and shown again on later taps. When its button
 * is pressed, the confirm listener removes the stored Period.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.Period;
import com.briratro.redbull.android.util.AppUtils;

final class SetupRemoveClickListener implements View.OnClickListener {
	final AtvSetup activity;

	private SetupRemoveClickListener(AtvSetup atvsetup) {
		super();
		activity = atvsetup;
	}

	/**
	 * The byte argument is never read; this constructor only delegates to the private one.
	 */
	SetupRemoveClickListener(AtvSetup atvsetup, byte unused) {
		this(atvsetup);
	}

	@Override
	public final void onClick(View view) {
		Object obj = view.getTag();
		if (obj != null && (obj instanceof Period)) {
			if (activity.removeCallback == null) {
				activity.removeCallback = new SetupRemoveConfirmListener(
						activity, (Period) obj);
			} else {
				// The reused dialog keeps the same callback object, so changing the callback's
				// Period is what makes a later confirmation act on the newly tapped row.
				activity.removeCallback.setShipping((Period) obj);
			}
			if (activity.confirmDialog == null) {
				activity.confirmDialog = AppUtils
						.showConfirmDialog(
								activity,
								activity.getApplicationContext(),
								"",
								activity.getString(R.string.page_hos_setup_remove_shipping_confirm_message),
								activity.removeCallback);
				return;
			} else {
				activity.confirmDialog.show();
				return;
			}
		} else {
			// A tap on a view without a Period tag clears the Period waiting for confirmation.
			activity.removeCallback.setShipping(null);
			return;
		}
	}
}
