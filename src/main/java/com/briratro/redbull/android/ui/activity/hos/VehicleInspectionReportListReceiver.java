/*
 * Handles broadcasts for the report list: when the receiving context is the report list activity
 * itself, it hides the progress bar and reloads the reports. Broadcasts arriving under any other
 * context are ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class VehicleInspectionReportListReceiver
        extends BroadcastReceiver {
    private final AtvVehicleInspectionReportList activity;

    VehicleInspectionReportListReceiver(AtvVehicleInspectionReportList atvVehicleInspectionReportList) {
        activity = atvVehicleInspectionReportList;
    }

    public final void onReceive(Context context, Intent intent) {
        // This is a reference comparison, so only that exact activity instance matches.
        if (context == activity) {
            activity.progressBar.setVisibility(View.INVISIBLE);
            activity.loadReports();
        }
    }
}
