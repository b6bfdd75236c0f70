/*
 * Calls the status screen's updateAssignedTo on every broadcast it receives, without reading the
 * intent.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StatusRefreshReceiver extends BroadcastReceiver {
    final AtvTimecardStatus status;

    StatusRefreshReceiver(AtvTimecardStatus status)
    {
        this.status = status;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        this.status.updateAssignedTo();
    }
}
