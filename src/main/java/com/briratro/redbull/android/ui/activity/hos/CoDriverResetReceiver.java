/*
 * Plays a beep and posts message 0 to the co-driver dashboard's static handler for broadcasts that
 * arrive through that dashboard.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.util.AppUtils;

// Beeps and asks the co-driver dashboard to refresh its status text
final class CoDriverResetReceiver extends BroadcastReceiver
{
    @Override
	public final void onReceive(Context context, Intent intent)
    {
        // Both steps run only for the dashboard the receiver was built with; other contexts get
        // neither the beep nor the message.
        if(context == dashboard)
        {
            AppUtils.playBeep();
            AtvHosCoDriverDashboard.messageHandler.sendEmptyMessage(0);
        }
    }

    final AtvHosCoDriverDashboard dashboard;

    CoDriverResetReceiver(AtvHosCoDriverDashboard atvhoscodriverdashboard)
    {
        dashboard = atvhoscodriverdashboard;
    }
}
