/*
 * Starts the status thread when its broadcast reaches the owning SvcStatus, unless the static
 * statusEnabled flag shows a check is still running, in which case it only logs.
 */
package com.briratro.redbull.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StatusReceiver extends BroadcastReceiver {
	final SvcStatus status;

	StatusReceiver(final SvcStatus paramService) {
		super();
		this.status = paramService;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context == this.status) {
			if (!SvcStatus.statusEnabled) {
				this.status.startStatusThread();
			} else {
				status.logger.debug("SvcStatus is already running.");
			}
		}
	}
}
