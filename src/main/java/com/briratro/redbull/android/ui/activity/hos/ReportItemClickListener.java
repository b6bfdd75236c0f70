/*
 * Opens the display screen for a tapped inspection report. Its driver, truck, trailer, defect
 * flag, defect detail and formatted date are passed as intent extras.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;

final class ReportItemClickListener implements AdapterView.OnItemClickListener {
    final AtvVehicleInspectionReportList activity;

    ReportItemClickListener(AtvVehicleInspectionReportList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // Positions index filteredReports, the same list ReportListAdapter draws from, so the
            // tapped row and the report match while that list is unchanged.
            DefectReport defectReport = (DefectReport) activity.filteredReports.get(position);

            Intent intent = new Intent(activity, AtvVehicleInspectionDisplay.class);
            intent.putExtra("DRIVER_NAME",
                    defectReport.getDriverName());
            intent.putExtra("VEHICLE_NAME",
                    defectReport.getTruck());
            intent.putExtra("TRAILER_NAME",
                    defectReport.getTrailer());
            intent.putExtra("IS_DEFECT",
                    defectReport.isDefectFound());
            intent.putExtra("DEFECT_DETAIL",
                    defectReport.getDefectDetail());

            // The date is shifted into the driver record's zone and formatted as in the list row,
            // so both screens show the same date text.
            Calendar reportDate = DateTimeUtils.shiftToZoneTime(defectReport.getDate(), activity.driverRecord);
            String dateStr = DateTimeUtils.formatLongDate(reportDate);
            intent.putExtra("REPORT_DATE", dateStr);
            activity.startActivity(intent);
        } catch (Exception e) {
            // An error is logged and broadcast, and no display screen opens.
            AppLogger.getInstance(activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(activity.getApplicationContext(),
                    getClass().getName());
        }
    }
}
