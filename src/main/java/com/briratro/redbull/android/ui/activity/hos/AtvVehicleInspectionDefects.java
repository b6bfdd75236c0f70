/*
 * Collects a free-text defect description for a vehicle inspection and wires a submit action.
 * onCreate sends the driver to login without a session and simply finishes when the rule is
 * missing or incomplete. Otherwise it sets the count label to 0/500, attaches a text watcher that
 * is given this activity, and attaches the submit click listener. Back either opens the slider
 * panel or falls through to default handling.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Activity for showing Vehicle Inspection Defects.
 */
public class AtvVehicleInspectionDefects extends AtvSliderNavigation {
    // Class members
    DriverSession userSession;
    EditText descriptionEdit;
    TextView descriptionCountLabel;
    View submitView;
    ProgressDialog progressDialog;

    // Listeners

    private View.OnClickListener submitClickListener = new VehicleInspectionDefectsClickListener(this);

    @Override
    protected final Class getActivityClass() {
        return this.getClass();
    }

    /**
     * Override onCreate
     */
    @Override
    protected void onCreate(Bundle inState) {
        try {
            // Set content layout

            this.setContentView(R.layout.page_vehicle_inspection_defect);

            // Sliding Navigation & Action Bar Setup
            super.onCreate(inState);
            super.setActionBarTitle(this.getString(R.string.nav_menu_group_driver_log_vehicle_inspection));

            // Check if app is initialized
            if (DataManager.getInstance(getApplicationContext()).getCurrentDriver() == null) {
                // Without a driver session, login opens and this screen finishes.
                Intent intent = new Intent(this, AtvLogin.class);
                this.startActivity(intent);
                this.finish();
                return;
            }

            // Get current driver session
            this.userSession = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

            // Check if rule is set yet
            if (this.userSession.getCurrentRule() == null || !this.userSession.getCurrentRule().isComplete()) {
                // Unlike the inspection and truck screens, an incomplete rule does not open setup
                // here; the screen just closes.
                this.finish();
                return;
            }

            // Init fields

            this.descriptionCountLabel = (TextView) this.findViewById(R.id.page_vehicle_inspection_description_count);
            // The counter starts at 0 of 500 before any text is typed.
            this.descriptionCountLabel.setText("0/500");
            this.descriptionEdit = (EditText) this.findViewById(R.id.page_vehicle_inspection_defect_description);
            this.descriptionEdit.addTextChangedListener(new VehicleInspectionDefectsTextWatcher(this));
            this.submitView = this.findViewById(R.id.page_vehicle_inspection_defect_submit);
            this.submitView.setOnClickListener(this.submitClickListener);
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            // Failures are logged and broadcast with this class name rather than propagated.
            AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
        }
    }

    /**
     * Override onKeyDown
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press opens the slider panel when its content is visible; otherwise the
        // default handling runs. Other keys and repeated presses return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(this.sliderPanel != null && this.sliderPanel.isContentVisible()) {
                this.sliderPanel.open();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

}
