/*
 * When a broadcast arrives with the report list activity as its context, shows that activity's
 * progress bar by posting a runnable to its UI thread. Any other context is ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VehicleInspectionReportListUiReceiver
        extends BroadcastReceiver {
    /**
     * Package-visible so the posted runnable can reach the activity's progress bar.
     */
    final AtvVehicleInspectionReportList activity;

    VehicleInspectionReportListUiReceiver(AtvVehicleInspectionReportList atvVehicleInspectionReportList) {
        activity = atvVehicleInspectionReportList;
    }

    public final void onReceive(Context context, Intent intent) {
        if (context == activity) {
            activity.runOnUiThread(new ReportListShowProgressRunnable(this));
        }
    }
}
