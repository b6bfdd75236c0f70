/*
 * Clears the report list's search when the activity's clear button is clicked, resetting both the
 * activity's keyword field and the text shown in the edit box.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class ReportListClearClickListener
        implements View.OnClickListener {

    private final AtvVehicleInspectionReportList activity;


    ReportListClearClickListener(AtvVehicleInspectionReportList atvVehicleInspectionReportList) {
        activity = atvVehicleInspectionReportList;
    }

    public final void onClick(View v) {
        try {
            if (v.equals(activity.clearButton)) {
                activity.searchKeyword = "";
                activity.searchEditText.setText(activity.searchKeyword);
            }
        } catch (Exception e) {
            // Clicks on other views are ignored. Any exception is logged and then broadcast with
            // this class's name instead of escaping the click callback.
            AppLogger.getInstance(activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(activity.getApplicationContext(), this.getClass().getName());
        }
    }
}
