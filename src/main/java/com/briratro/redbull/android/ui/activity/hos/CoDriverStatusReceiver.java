/*
 * Posts message 2 to the co-driver dashboard's static handler when a broadcast arrives through
 * that dashboard.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Asks the co-driver dashboard to refresh its used/left timers
final class CoDriverStatusReceiver extends BroadcastReceiver
{
    @Override
	public final void onReceive(Context context, Intent intent)
    {
        // Broadcasts whose context is not the held dashboard are ignored, and nothing is queued
        // for them.
        if(context == dashboard)
            AtvHosCoDriverDashboard.messageHandler.sendEmptyMessage(2);
    }

    final AtvHosCoDriverDashboard dashboard;

    CoDriverStatusReceiver(AtvHosCoDriverDashboard atvhoscodriverdashboard)
    {
        dashboard = atvhoscodriverdashboard;
    }
}
