/*
 * Posts message 4 to the co-driver dashboard's static handler when a broadcast arrives through
 * that dashboard.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Asks the co-driver dashboard to refresh its connection state
final class CoDriverConnectionReceiver extends BroadcastReceiver
{
    @Override
	public final void onReceive(Context context, Intent intent)
    {
        // Only the dashboard the receiver was built with counts as a valid context; broadcasts
        // with any other context are dropped.
        if(context == dashboard)
            AtvHosCoDriverDashboard.messageHandler.sendEmptyMessage(4);
    }

    final AtvHosCoDriverDashboard dashboard;

    CoDriverConnectionReceiver(AtvHosCoDriverDashboard atvhoscodriverdashboard)
    {
        dashboard = atvhoscodriverdashboard;
    }
}
