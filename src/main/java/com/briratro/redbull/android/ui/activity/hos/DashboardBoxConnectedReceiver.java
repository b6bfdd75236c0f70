/*
 * Calls AtvHosDashboard.onBoxConnected for the held dashboard when a broadcast arrives through
 * that same dashboard.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Forwards the broadcast to the dashboard
final class DashboardBoxConnectedReceiver extends BroadcastReceiver
{
    @Override
	public final void onReceive(Context context, Intent intent) {
        // Other contexts are ignored, so the static call only ever receives the dashboard this
        // receiver was built with.
        if (context == dashboard) {
            AtvHosDashboard.onBoxConnected(dashboard);
        }
    }

    final AtvHosDashboard dashboard;

    DashboardBoxConnectedReceiver(AtvHosDashboard atvhosdashboard)
    {
        dashboard = atvhosdashboard;
    }
}
