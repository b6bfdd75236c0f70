/*
 * Refreshes the timecard status dashboard on every broadcast it receives, after logging a debug
 * line. The intent's contents are not read.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class StatusUpdateReceiver extends BroadcastReceiver {
    final AtvTimecardStatus status;

    StatusUpdateReceiver(AtvTimecardStatus status)
    {
        this.status = status;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        AtvTimecardStatus target = this.status;
        Log.d("atvTimecardStatus", "update history received");
        target.refreshDashboard();
    }
}
