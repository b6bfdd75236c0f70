/*
 * Shows the vehicle inspection check list in a window without a title, after checking that a
 * driver session exists. Without a session it starts login and finishes. Unlike the slider
 * screens, super.onCreate runs first here.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Activity for showing check list on Vehicle Inspection.
 */
public class AtvVehicleInspectionCheckList extends FmAbstractActivity {

    // Class members
    private DriverSession userSession;

    /**
     * Override onCreate
     */
    @Override
    protected void onCreate(Bundle inState) {
        try {
            super.onCreate(inState);

            // Customize look & feel

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The title feature is requested just before this line because requestWindowFeature
            // must be called before content is set, or Android throws.
            this.setContentView(R.layout.page_vehicle_inspection_check_list);

            // Get current driver session
            this.userSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

            // Check if app is initialized
            if (this.userSession == null) {
                // Login is started and this screen finishes.
                Intent intent = new Intent(this, AtvLogin.class);
                this.startActivity(intent);
                this.finish();
                return;
            }
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            // Any failure is logged and broadcast with this class name.
            AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
        }
    }
}
