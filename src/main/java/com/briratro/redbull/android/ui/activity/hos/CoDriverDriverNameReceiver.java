/*
 * Posts message 1 to the co-driver dashboard's static handler when a broadcast arrives through
 * that dashboard.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Asks the co-driver dashboard to refresh the driver name background
final class CoDriverDriverNameReceiver extends BroadcastReceiver
{
    @Override
	public final void onReceive(Context context, Intent intent)
    {
        // Broadcasts whose context is not the held dashboard are ignored, so no message is queued
        // for them.
        if(context == dashboard)
            AtvHosCoDriverDashboard.messageHandler.sendEmptyMessage(1);
    }

    final AtvHosCoDriverDashboard dashboard;

    CoDriverDriverNameReceiver(AtvHosCoDriverDashboard atvhoscodriverdashboard)
    {
        dashboard = atvhoscodriverdashboard;
    }
}
