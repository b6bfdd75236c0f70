/*
 * Passes a received broadcast to the remark screen's static countdown handler as message 0, but
 * only when the receiving context is this same remark activity instance.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RemarkCloseReceiver extends BroadcastReceiver {

    final AtvHosRemark remark;

    RemarkCloseReceiver(AtvHosRemark remark) {
        this.remark = remark;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // This is an identity check, so a broadcast delivered to any other context is ignored.
        if (context == this.remark) {
            AtvHosRemark.countdown.sendEmptyMessage(0);
        }
    }
}
