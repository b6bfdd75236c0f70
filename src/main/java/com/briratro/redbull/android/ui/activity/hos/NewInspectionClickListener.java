/*
 * Opens a new vehicle inspection when the activity's add button is clicked; a click from any other
 * view sharing this listener does nothing.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;

final class NewInspectionClickListener implements View.OnClickListener {
    final AtvVehicleInspectionReportList activity;


    NewInspectionClickListener(AtvVehicleInspectionReportList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(activity.addButton)) {
            Intent intent = new Intent();
            intent.setClass(activity, AtvVehicleInspection.class);
            activity.startActivity(intent);
        }
    }
}
