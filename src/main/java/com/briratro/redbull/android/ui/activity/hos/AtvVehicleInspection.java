/*
 * Starts a vehicle inspection for the current driver. It shows the rule's name and getTimezone
 * value in the truck and trailer labels, and offers driver and co-driver rows plus no-defects,
 * defects-found and guide views through one shared click listener. onCreate sends the driver to
 * login without a session, or to AtvSetup (request 103) when the rule is missing or incomplete.
 * Otherwise it finishes if the data manager reports active, or else calls startInspection.
 * startInspection also runs when setup returns OK. It puts the driver on duty, either by launching
 * AtvInitialization or, in simulation mode, by installing a fresh uploader and starting the status
 * service.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.service.SvcStatus;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Activity for showing Vehicle Inspection options.
 */
public class AtvVehicleInspection extends AtvSliderNavigation {
    // Class members
    DriverSession userSession;
    private TextView truckLabel;
    private TextView trailerLabel;
    View driverView;
    View coDriverView;
    private TextView driverNameLabel;
    private TextView coDriverNameLabel;
    RadioButton driverRadio;
    RadioButton coDriverRadio;
    View noDefectsView;
    View defectsFoundView;
    View guideView;
    ProgressDialog progressDialog;

    // Listeners

    private View.OnClickListener clickListener = new VehicleInspectionClickListener(this);

    /**
     * Once user tries to start inspection,
     * launch AtvInitialization and start Tracking
     */
    private void startInspection() {

        // Update truck and trailer info

        this.truckLabel.setText(this.userSession.getCurrentRule().getName());
        this.trailerLabel.setText(this.userSession.getCurrentRule().getTimezone());

        // Start duty if the driver is not on duty yet

        if (!this.userSession.isDutyEnabled()) {
            // Only a driver not yet on duty is started; for a driver already on duty the labels
            // are refreshed and nothing else happens.
            if (!this.userSession.isSimulationMode()) {

                // Not in simulation mode, so launch full initialization

                Intent intent = new Intent();
                intent.setClass(this, AtvInitialization.class);
                // onActivityResult here does not match request code 100, so this result only
                // reaches the superclass.
                this.startActivityForResult(intent, 100);
            } else {

                // In simulation mode, just start On Duty

                EventUploader eventUploader = new EventUploader();
                // The uploader is given a timeout of -1 before the same instance is set as the
                // session's profile and passed to the data manager.
                eventUploader.setTimeoutMillis(-1l);
                this.userSession.setProfile(eventUploader);
                // The connected vehicle, which new reports are stamped with and the report list
                // loads by.
                DataManager.getInstance(getApplicationContext()).setHosSummary(eventUploader);

                // Indicate the current driver session is on-duty now

                this.userSession.setDutyEnabled(true);

                // The status flag is set before the service start request. If the service is
                // already running, startService delivers another start command to it instead of
                // creating a second instance.
                SvcStatus.setStatusActive(true);

                // Start service if it's not yet running

                this.startService(new Intent(this, SvcStatus.class));
            }
        }
    }

    @Override
    protected final Class getActivityClass() {
        return this.getClass();
    }

    /**
     * Override onActivityResult
     */
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent oData) {
        try {
            if(nResultCode == RESULT_OK) {
                switch (nRequestCode) {
                    // 103 is the setup request from onCreate, and an OK result starts the
                    // inspection using the rule that setup left in the session.
                    case 103 :

                        // Start initialization after return from AtvSetup

                        this.startInspection();
                        break;

                    default:
                        break;
                }
            }
            super.onActivityResult(nRequestCode, nResultCode, oData);
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            // Failures are logged and broadcast with this class name rather than propagated.
            AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
        }
    }

    /**
     * Override onCreate
     */
    @Override
    protected void onCreate(Bundle inState) {
        try {
            // Set content layout

            this.setContentView(R.layout.page_vehicle_inspection);

            // Sliding Navigation & Action Bar Setup
            super.onCreate(inState);
            super.setActionBarTitle(this.getString(R.string.nav_menu_group_driver_log_vehicle_inspection));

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

            // Init fields

            this.truckLabel = (TextView) this.findViewById(R.id.page_vehicle_inspection_truck);
            this.trailerLabel = (TextView) this.findViewById(R.id.page_vehicle_inspection_trailer);
            this.driverView = findViewById(R.id.page_vehicle_inspection_driver);
            this.coDriverView = findViewById(R.id.page_vehicle_inspection_co_driver);
            this.driverNameLabel = (TextView) this.findViewById(R.id.page_vehicle_inspection_driver_text);
            this.coDriverNameLabel = (TextView) this.findViewById(R.id.page_vehicle_inspection_co_driver_text);
            this.driverRadio = (RadioButton) this.findViewById(R.id.page_vehicle_inspection_driver_radio);
            this.coDriverRadio = (RadioButton) this.findViewById(R.id.page_vehicle_inspection_co_driver_radio);
            this.noDefectsView = findViewById(R.id.page_vehicle_inspection_no_defects);
            this.defectsFoundView = findViewById(R.id.page_vehicle_inspection_defects_found);
            this.guideView = findViewById(R.id.page_vehicle_inspection_guide);

            // The driver row shows the session's device id, and the driver radio starts checked.
            this.driverNameLabel.setText(this.userSession.getDeviceId());
            // Check if it's a two-man team
            this.driverRadio.setChecked(true);

            // The co-driver row is visible only when the data manager holds a co-driver session,
            // and it then shows that session's device id.
            DriverSession session = DataManager.getInstance(getApplicationContext()).getCoDriver();
            if (session != null) {
               this.coDriverView.setVisibility(View.VISIBLE);
               this.coDriverNameLabel.setText(session.getDeviceId());
            } else {
             this.coDriverView.setVisibility(View.GONE);
            }

            // Setup click listener

            this.driverView.setOnClickListener(this.clickListener);
            // One listener serves all five views, so it must tell them apart by the clicked view.
            this.coDriverView.setOnClickListener(this.clickListener);
            this.noDefectsView.setOnClickListener(this.clickListener);
            this.defectsFoundView.setOnClickListener(this.clickListener);
            this.guideView.setOnClickListener(this.clickListener);

            // An incomplete or missing rule opens setup first; the inspection starts from
            // onActivityResult once setup returns OK.
            if (this.userSession.getCurrentRule() == null || !this.userSession.getCurrentRule().isComplete()) {
                Intent intent = new Intent();
                intent.setClass(this, AtvSetup.class);
                this.startActivityForResult(intent, 103);
            } else {
                // When the data manager reports active, the screen closes without starting an
                // inspection.
                if (DataManager.getInstance(getApplicationContext()).isActive() == true) {
                    this.finish();
                } else {
                    this.startInspection();
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
        }
    }

    /**
     * Override onKeyDown
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is consumed, because true is returned in all cases. A first back press
        // opens the slider panel when its content is visible and otherwise finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(this.sliderPanel != null && this.sliderPanel.isContentVisible()) {
                this.sliderPanel.open();
            } else {
                this.finish();
            }
        }
        return true;
    }

}
