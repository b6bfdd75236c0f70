/*
 * Draws each row of the vehicle inspection report list from the activity's filteredReports. A row
 * shows the truck, trailer, driver, a defect label, the report date in the driver record's zone,
 * and a red or green icon for whether defects were found. Count and items are read live from
 * filteredReports, so that list must be updated before notifyDataSetChanged is called.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;

final class ReportListAdapter extends BaseAdapter {
    final AtvVehicleInspectionReportList activity;

    private ReportListAdapter(AtvVehicleInspectionReportList activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is unused; it only selects this overload over the private constructor.
     */
    ReportListAdapter(AtvVehicleInspectionReportList activity, byte ignored) {
        this(activity);
    }

    @Override
    public int getCount() {
        return activity.filteredReports.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.filteredReports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Recycled rows are filled again from scratch: every text field and the icon are set
            // each time, so no text from an earlier report remains.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = (RelativeLayout) inflater.inflate(
                        R.layout.page_vehicle_inspection_report_list_item, null);
            }

            DefectReport defectReport = (DefectReport) activity.filteredReports.get(position);

            ((TextView) convertView
                    .findViewById(R.id.page_inspection_item_truck_name))
                    .setText(defectReport.getTruck());

            ((TextView) convertView
                    .findViewById(R.id.page_inspection_item_trailer_name))
                    .setText(defectReport.getTrailer());

            ((TextView) convertView
                    .findViewById(R.id.page_inspection_item_driver_name))
                    .setText(defectReport.getDriverName());

            ((TextView) convertView
                    .findViewById(R.id.page_inspection_item_defect_yes_no))
                    .setText(defectReport.isDefectFound() ? "Defects Reported" : "No Defects");

            // getDate is shifted to the zone of activity.driverRecord before it is formatted.
            Calendar reportDate = DateTimeUtils.shiftToZoneTime(defectReport.getDate(), activity.driverRecord);
            ((TextView) convertView
                    .findViewById(R.id.page_inspection_item_inspection_date))
                    .setText(DateTimeUtils.formatLongDate(reportDate));

            // Red for reports with defects, green otherwise; both branches set the icon, so a
            // recycled row never keeps the previous color.
            if (defectReport.isDefectFound()) {
                ((ImageView) convertView
                        .findViewById(R.id.page_inspection_item_defect_image))
                        .setBackgroundResource(R.drawable.ico_light_red_dark);
            } else {
                ((ImageView) convertView
                        .findViewById(R.id.page_inspection_item_defect_image))
                        .setBackgroundResource(R.drawable.ico_light_green_dark);
            }
        } catch (Exception e) {
            // On an exception the row is returned partly filled, after the error is logged and
            // broadcast.
            AppLogger.getInstance(activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(activity.getApplicationContext(), getClass().getName());
        }

        return convertView;
    }
}
