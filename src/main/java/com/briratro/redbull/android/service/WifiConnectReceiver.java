/*
 * Starts the HOS data sync service when the supplicant reports a Wi-Fi connection, checked by
 * action and a true connected extra, and only for broadcasts delivered to the owning
 * SvcTimeMaster.
 */
package com.briratro.redbull.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
final class WifiConnectReceiver extends BroadcastReceiver {
	final SvcTimeMaster master;

	WifiConnectReceiver(final SvcTimeMaster paramService) {
		super();
		this.master = paramService;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if ((context == this.master)
				&& (intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))
				&& (intent.getBooleanExtra("connected", false))) {
			context.startService(new Intent(context, SvcSyncHosData.class));
		}
	}
}
