/*
 * Shows a finished vehicle inspection report entirely from intent extras: the trailer, driver and
 * vehicle names, the report date, and a detail line. The IS_DEFECT flag chooses the detail, using
 * the DEFECT_DETAIL extra when it is true and a fixed no-defects message otherwise. The OK button
 * gets a click listener that is given this activity.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Activity for displaying a Vehicle Inspection report.
 */
public class AtvVehicleInspectionDisplay extends FmAbstractActivity {
    // Listeners
    private View.OnClickListener okClickListener = new VehicleInspectionDisplayClickListener(this);
    

    /**
     * Override onCreate
     */
    @Override
    protected void onCreate(Bundle inState) {
        try {
            super.onCreate(inState);
            // Requested after super.onCreate but before setContentView, since Android requires
            // window features to be set before any content is added.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.page_vehicle_inspection_display);

            // Config display view

            ((TextView)findViewById(R.id.page_vehicle_inspection_display_trailer_name)).setText(getIntent().getStringExtra("TRAILER_NAME"));
            ((TextView)findViewById(R.id.page_vehicle_inspection_display_driver_name)).setText(getIntent().getStringExtra("DRIVER_NAME"));
            ((TextView)findViewById(R.id.page_vehicle_inspection_display_vehicle_name)).setText(getIntent().getStringExtra("VEHICLE_NAME"));
            ((TextView)findViewById(R.id.page_vehicle_inspection_display_date)).setText(getIntent().getStringExtra("REPORT_DATE"));

            // A missing IS_DEFECT key reads as false and gives the no-defects message. If the
            // intent has no extras at all, getExtras() returns null and the resulting exception
            // ends in the catch block.
            boolean isDefect = getIntent().getExtras().getBoolean("IS_DEFECT");

            if (isDefect == true) {
                ((TextView)findViewById(R.id.page_vehicle_inspection_display_detail)).setText(getIntent().getStringExtra("DEFECT_DETAIL"));
            } else {
                ((TextView)findViewById(R.id.page_vehicle_inspection_display_detail)).setText("No Defects Reported");
            }

            ((Button)findViewById(R.id.page_vehicle_inspection_display_ok)).setOnClickListener(this.okClickListener);
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            // Any failure is logged and broadcast with this class name.
            AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
        }
    }

}
