/*
 * Shows the application's shared getDrivers() list in a list view and hands item clicks to a
 * dedicated listener. onCreate finishes at once when that list is null or empty, so the adapter
 * and click listener are only set up when there is something to show. A first back press opens the
 * slider panel when its content is visible and is consumed either way.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

/**
 * Activity for Vehicle.
 */
public class AtvVehicle extends AtvSliderNavigation {
    // Class members
    private ListView vehicleListView;
    /**
     * Assigned from the application's getDrivers() once it is known to be non-null and non-empty.
     */
    List vehicles;
    private VehicleListAdapter vehicleAdapter;

    // Listeners

    private AdapterView.OnItemClickListener itemClickListener = new VehicleItemClickListener(this);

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

            this.setContentView(R.layout.page_hos_vehicle);

            // Sliding Navigation & Action Bar Setup
            super.onCreate(inState);
            super.setActionBarTitle(this.getString(R.string.page_vehicle_title));

            // Check for vehicle availability
            if(((AppUIShareData) this.getApplication()).getDrivers() == null
                    || ((AppUIShareData) this.getApplication()).getDrivers().size() == 0) {
                // An absent or empty list closes the screen before any view is looked up or wired.
                this.finish();
                return;
            }


            this.vehicles = ((AppUIShareData) this.getApplication()).getDrivers();

            // Init vehicle list view

            this.vehicleListView = (ListView) findViewById(R.id.page_hos_vehicle_listview);
            // The adapter is constructed from this activity alone.
            this.vehicleAdapter = new VehicleListAdapter(this);
            this.vehicleListView.setAdapter(this.vehicleAdapter);
            this.vehicleListView.setOnItemClickListener(this.itemClickListener);
            this.vehicleListView.setFocusable(true);
        } catch (Exception e) {
            // Failures are logged and broadcast with this class name instead of crashing the
            // screen.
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
        // A first back press never reaches the default handling here. It opens the slider when the
        // content is visible and returns true in both cases; other keys and repeated presses
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(this.sliderPanel != null && this.sliderPanel.isContentVisible()) {
                this.sliderPanel.open();
            }
            return true;
        }

        return false;
    }

}
