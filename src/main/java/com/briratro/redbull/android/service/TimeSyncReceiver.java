package com.briratro.redbull.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
final class TimeSyncReceiver extends BroadcastReceiver {
	final SvcTimeMaster master;

	TimeSyncReceiver(final SvcTimeMaster paramService) {
		super();
		this.master = paramService;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// On each alarm tick, HOS data is marked pending before its sync service starts, then the
		// file, job and timecard services are started too.
		if (context == this.master) {
			SvcSyncHosData.setHosPending();
			context.startService(new Intent(context, SvcSyncHosData.class));
			context.startService(new Intent(context, SvcFile.class));
			context.startService(new Intent(context, SvcSyncJobData.class));
			context.startService(new Intent(context, SvcSyncTimecardStatus.class));
		}
	}
}
