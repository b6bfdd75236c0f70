/*
 * Restarts pairing when the clicked view is the pairing screen's retry view, and ignores clicks on
 * any other view.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.view.View;

final class PairClickListener implements View.OnClickListener {
	final AtvDevicePair pair;

	PairClickListener(AtvDevicePair devicePair) {
		pair = devicePair;
	}

	@Override
	public final void onClick(View view) {
		if (view.equals(pair.retryView)) {
			AtvDevicePair.restartPairing(pair);
		}

	}
}
