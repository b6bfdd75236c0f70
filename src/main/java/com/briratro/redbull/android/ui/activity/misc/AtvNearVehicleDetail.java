/*
 * Detail screen for one nearby vehicle. onCreate requires a current driver, otherwise it starts
 * login. It binds the map, nav, call and street-view buttons to one
 * NearVehicleDetailClickListener. It fills the text fields from element 0 of the application's
 * shared alerts list, cast to EventRecord. Fields come from EventRecord getters: event type as the
 * driver name, ECM state as the contact, odometer as the distance, notes as the status, and truck
 * number as the location. progressDialog, handler and updateRunnable are held here for the
 * listener and runnable classes built with this activity. clearProgressDialog and onResume both
 * drop the dialog reference.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

public class AtvNearVehicleDetail extends AtvSliderNavigation {

    /**
     * Package-private, like the buttons, webView, progressDialog and vehicle, so other classes in
     * this package can reach them.
     */
    DriverSession driver;

    View mapButton;
    View navButton;
    View callButton;
    View streetViewButton;

    private TextView vehicleNameText;
    private TextView driverNameText;
    private TextView driverContactText;
    private TextView distanceText;
    private TextView statusText;
    private TextView locationText;
    private TextView lastUpdateText;

    WebView webView;

    ProgressDialog progressDialog;

    EventRecord vehicle;
    /**
     * Built while the activity is constructed, holding a reference to this activity.
     */
    private View.OnClickListener clickListener = new NearVehicleDetailClickListener(AtvNearVehicleDetail.this);

    /**
     * A Handler with no arguments binds to the looper of the constructing thread, which for an
     * activity is the main thread.
     */
    Handler handler = new Handler();
    /**
     * Public and final, so other code can post or remove this same instance through handler.
     */
    public final Runnable updateRunnable = new NearVehicleDetailDismissRunnable(AtvNearVehicleDetail.this);

    @Override
    protected final Class getActivityClass() {
        return getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            setContentView(R.layout.page_misc_near_vehicle_detail);
            super.onCreate(savedInstanceState);
            super.setActionBarTitle(getString(R.string.page_misc_near_vehicle_detail_title));

            driver = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

            if (driver == null) {
                startActivity(new Intent(AtvNearVehicleDetail.this, AtvLogin.class));
                finish();
                // The return skips the second driver check further down.
                return;
            } else {

                // get buttons
                mapButton = findViewById(R.id.page_misc_near_vehicle_detail_map);
                navButton = findViewById(R.id.page_misc_near_vehicle_detail_nav);
                callButton = findViewById(R.id.page_misc_near_vehicle_detail_call);
                streetViewButton = findViewById(R.id.page_misc_near_vehicle_detail_streetview);

                // get data fields
                vehicleNameText = (TextView) findViewById(R.id.page_misc_near_vehicle_deatil_vehicle_name);
                driverNameText = (TextView) findViewById(R.id.page_misc_near_vehicle_detail_driver_name);
                driverContactText = (TextView) findViewById(R.id.page_misc_near_vehicle_detail_driver_contact);
                distanceText = (TextView) findViewById(R.id.page_misc_near_vehicle_distance);
                statusText = (TextView) findViewById(R.id.page_misc_near_vehicle_detail_status);
                locationText = (TextView) findViewById(R.id.page_misc_near_vehicle_location);
                lastUpdateText = (TextView) findViewById(R.id.page_misc_near_vehicle_last_update);

                // bind events
                mapButton.setOnClickListener(clickListener);
                navButton.setOnClickListener(clickListener);
                callButton.setOnClickListener(clickListener);
                streetViewButton.setOnClickListener(clickListener);

                // load specific vehicle details
                vehicle = (EventRecord) ((AppUIShareData) getApplication()).getAlerts().get(0);

                vehicleNameText.setText(vehicle.getVehicleId());
                // A null or empty event type shows the not-available string instead.
                if (vehicle.getEventType() == null || vehicle.getEventType().equals("")) {
                    driverNameText.setText(getString(R.string.not_available));
                } else {
                    driverNameText.setText(vehicle.getEventType());
                }
                // The contact is shown only when the driver allows co-worker phones and the ECM
                // state is neither null nor empty.
                if (!driver.showsCoWorkerPhone() || (vehicle.getEcmState() == null) || vehicle.getEcmState().equals("")) {
                    driverContactText.setText(getString(R.string.not_available));
                } else {
                    driverContactText.setText(vehicle.getEcmState());
                }
                // The distance is the odometer as a double, formatted according to the driver's
                // dispatch note, followed by a space and the matching unit. A null odometer throws
                // here, before status, location and last update are set.
                distanceText.setText(AppUtils.formatDistance(driver.getDispatchNote(), vehicle.getOdometer().doubleValue()) + " " + AppUtils.getDistanceUnit(getApplicationContext(), driver.getDispatchNote()));
                statusText.setText(vehicle.getNotes());
                locationText.setText(vehicle.getTruckNumber());
                lastUpdateText.setText(DateTimeUtils.
                        formatRelativeDate(getApplicationContext(), vehicle.getEventTime()));

            }

            // A second lookup after the fields are filled. If it now returns null, login is
            // started but this screen is not finished.
            if (DataManager.getInstance(getApplicationContext()).getCurrentDriver() == null) {
                startActivity(new Intent(AtvNearVehicleDetail.this, AtvLogin.class));
            }
        } catch (Exception ex) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Unlike the misc home screen, back goes to the superclass when the slider content is
            // not visible.
            if (sliderPanel != null && sliderPanel.isContentVisible()) {
                sliderPanel.open();
                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // Adds nothing to the superclass; the progress dialog is left as it is on pause.
        super.onPause();
    }

    /**
     * Drops the progress dialog once the street-view check has answered.
     */
    final void clearProgressDialog() {
        // Only the reference is cleared and dismiss is not called, so onResume will no longer
        // dismiss that dialog.
        progressDialog = null;
    }

    @Override
    protected void onResume() {
        try {

            super.onResume();

            // dismiss progress dialog if needed
            if (progressDialog != null) {
                // A dialog still showing when the user returns is dismissed. Nulling the reference
                // keeps the next resume from dismissing it again.
                progressDialog.dismiss();
                progressDialog = null;
            }

        } catch (Exception ex) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

}
