/*
 * Home screen of the misc section inside the slider navigation. onCreate loads the current driver
 * from DataManager; without one it starts AtvLogin and finishes. With a driver it shows the device
 * id, makes the find-nearest and add-POI buttons visible when the driver allows them, and sends
 * all three button clicks to one MiscHomeClickListener. onResume runs after onCreate and on every
 * return. While the driver is neither paused nor offline, it moves AtvRegistration to the top of
 * the shared screen stack and starts it. It then refreshes the registration line and trailer label
 * from the driver's paused state. The first press of back never leaves this screen.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

public class AtvMiscHome extends AtvSliderNavigation {

    /**
     * Set in onCreate and read again in onResume without a null check.
     */
    private DriverSession driver;

    private TextView driverNameText;
    private TextView registrationText;

    private View labelArea;
    private TextView labelText;

    View selectVehicleButton;
    View findNearestButton;
    View addPoiButton;

    /**
     * One listener instance, created with the activity before onCreate, is shared by all three
     * buttons.
     */
    private View.OnClickListener clickListener = new MiscHomeClickListener(AtvMiscHome.this);

    @Override
    protected final Class getActivityClass() {
        // getClass returns the runtime class, so a subclass would report itself rather than
        // AtvMiscHome.
        return getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            setContentView(R.layout.page_misc_home);
            super.onCreate(savedInstanceState);
            super.setActionBarTitle(getString(R.string.nav_menu_group_misc_home));

            driver = DataManager.getInstance(getApplicationContext()).getCurrentDriver();

            // Login is started and this activity finishes.
            if (driver == null) {
                startActivity(new Intent(AtvMiscHome.this, AtvLogin.class));
                finish();
            } else {
                driverNameText = (TextView) findViewById(R.id.page_misc_home_driver);
                // The driver name field is filled with the device id.
                driverNameText.setText(driver.getDeviceId());

                labelArea = findViewById(R.id.page_misc_home_label_area);
                labelText = (TextView) findViewById(R.id.page_misc_home_label);

                registrationText = (TextView) findViewById(R.id.page_misc_home_reg);
                selectVehicleButton = findViewById(R.id.page_misc_home_selectvehicle);
                findNearestButton = findViewById(R.id.page_misc_home_findnearest);
                addPoiButton = findViewById(R.id.page_misc_home_addpoi);

                // These buttons are only ever made visible here, never hidden, so their starting
                // visibility comes from the layout.
                if (driver.hasFindNearest()) {
                    findNearestButton.setVisibility(View.VISIBLE);
                }
                if (driver.canCreatePoi()) {
                    addPoiButton.setVisibility(View.VISIBLE);
                }

                // The select-vehicle button is bound without any visibility change, so it shows
                // whatever the layout gives it.
                selectVehicleButton.setOnClickListener(clickListener);
                findNearestButton.setOnClickListener(clickListener);
                addPoiButton.setOnClickListener(clickListener);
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

        // A repeat count of zero limits this to the first press, ignoring auto-repeat while back
        // is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // When the content is showing, back opens the slider panel instead.
            if (sliderPanel != null && sliderPanel.isContentVisible()) {
                sliderPanel.open();
            }
            // back is always consumed on this screen
            handled = true;

        }

        // The first back press always returns true, so the superclass never sees it. Repeated back
        // events and other keys return false and get default handling.
        return handled;

    }

    @Override
    protected void onResume() {
        try {

            super.onResume();

            // Registration is reopened on each resume while the driver is active. Removing first
            // keeps only one AtvRegistration entry on the stack before it is pushed to the top.
            if (!driver.isPaused() && !driver.isOffline()) {
                // remove any duplicate registration screens from the stack
                ((AppUIShareData) getApplication()).getScreenStack()
                        .remove(AtvRegistration.class);
                // add registration back to top of stack
                ((AppUIShareData) getApplication()).getScreenStack().push(
                        AtvRegistration.class);

                Intent intent = new Intent();
                intent.setClass(AtvMiscHome.this, AtvRegistration.class);
                startActivity(intent);
            }

            // set vehicle reg and label text
            if (!driver.isPaused()) {
                // For a driver who is not paused, this shows the vehicle id, a space and the
                // pending string, and always hides the label area.
                registrationText.setText(
                        driver.getVehicleId() + " " +
                                getString(R.string.page_misc_home_pending)
                );
                labelArea.setVisibility(View.GONE);
            } else {
                registrationText.setText(driver.getVehicleId());
                // Only null hides the label; an empty trailer id still shows the area with blank
                // text.
                if (driver.getTrailerId() == null) {
                    // hide label
                    labelArea.setVisibility(View.GONE);
                } else {
                    // show label
                    labelArea.setVisibility(View.VISIBLE);
                    labelText.setText(driver.getTrailerId());
                }
            }

        } catch (Exception ex) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

}
