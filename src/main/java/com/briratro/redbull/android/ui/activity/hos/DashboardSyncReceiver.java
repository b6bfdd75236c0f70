/*
 * Holds only the dashboard reference and acts only on broadcasts that arrive through it; the
 * handler on AtvHosDashboard does the actual work.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Posts message 3 to the dashboard handler
final class DashboardSyncReceiver extends BroadcastReceiver
{
    @Override
	public final void onReceive(Context context, Intent intent)
    {
        if(context == dashboard)
            AtvHosDashboard.messageHandler.sendEmptyMessage(3);
    }

    final AtvHosDashboard dashboard;

    DashboardSyncReceiver(AtvHosDashboard atvhosdashboard)
    {
        dashboard = atvhosdashboard;
    }
}
