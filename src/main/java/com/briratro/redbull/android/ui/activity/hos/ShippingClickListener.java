/*
 * Opens AtvShippingDocAdd for a result when the shipping screen's add button is clicked; the
 * result returns to the activity under request code 100. Clicks on any other view are ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;

final class ShippingClickListener implements View.OnClickListener {

	final AtvShipping activity;

	ShippingClickListener(AtvShipping atvshipping) {
		super();
		activity = atvshipping;
	}

	@Override
	public final void onClick(android.view.View view) {
		if (view.equals(activity.addShippingRefButton)) {
			android.content.Intent intent = new Intent();
			intent.setClass(activity,
					com.briratro.redbull.android.ui.activity.hos.AtvShippingDocAdd.class);
			activity.startActivityForResult(intent, 100);
		}
	}
}
