/*
 * Makes the report list activity's progress bar visible. The UI receiver posts it through
 * runOnUiThread because views must be changed on the main thread.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

final class ReportListShowProgressRunnable
        implements Runnable {

    private final VehicleInspectionReportListUiReceiver receiver;

    ReportListShowProgressRunnable(VehicleInspectionReportListUiReceiver vehicleInspectionReportListUiReceiver) {
        receiver = vehicleInspectionReportListUiReceiver;
    }

    public final void run() {
        receiver.activity.progressBar.setVisibility(View.VISIBLE);
    }
}
