/*
 * Loads vehicles near the shared location for the near-vehicle list screen. onPreExecute shows the
 * progress bar. doInBackground finishes the screen when no driver is current; otherwise it asks
 * DataManager for points within the user's search radius and stores them in list.vehicles, a field
 * the adapter reads. onPostExecute hides the bar and either refreshes the adapter and map overlays
 * or shows a no-vehicles message.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

final class LoadVehiclesTask extends AsyncTask {
    private LoadVehiclesTask(AtvNearVehicleList atv) {
        list = atv;
    }

    final AtvNearVehicleList list;

    private Void loadVehicles() {
        try {
            DataManager db = DataManager.getInstance(list);
            // With no current driver the activity is finished, vehicles keeps its old value, and
            // onPostExecute still runs.
            if(db.getCurrentDriver() == null) {
                list.finish();
            } else {
                // The search center is read from the application object, where
                // NearbyListClickListener stores the chosen position before opening this screen.
                GeoPoint geopoint = ((AppUIShareData)list.getApplication()).getLocation();

                // Microdegrees to degrees: a latitudeE6 of 37422000 gives 37.422.
                double latitude = ((double)geopoint.getLatitudeE6()) / 1000000D;
                double longitude = ((double)geopoint.getLongitudeE6()) / 1000000D;

                int driverSerial = list.userProfile.getDriverId();
                // search radius is converted from miles unless the unit is already metric
                double searchRadius = list.userProfile.getDispatchNote() != null && list.userProfile.getDispatchNote().equals("kmph")
                        ? list.searchRadius
                        : list.searchRadius * 1.609344;
                // With a radius of 10 and a unit other than kmph, 16.09344 is passed, narrowed to
                // float.
                list.vehicles = DataManager.findNearbyPoints(list, driverSerial, latitude, longitude, (float)searchRadius);
            }
        } catch(Exception exception) {
            AppLogger.getInstance(list.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", exception);
            AppUtils.broadcastException(list.getApplicationContext(),
                    getClass().getName());
        }
        // Always null; errors are only logged and broadcast, so onPostExecute cannot tell a
        // failure from an empty result.
        return null;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return loadVehicles();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast only feeds the superclass call; the result carries no data.
        super.onPostExecute((Void)result);
        try {
            list.progressBar.setVisibility(android.view.View.INVISIBLE);
            // A null list and an empty list both lead to the no-vehicles message.
            if(list.vehicles != null && list.vehicles.size() != 0) {
                list.vehicleAdapter.notifyDataSetChanged();
                list.refreshOverlays();
            } else {
                AppUtils.showMessage(list, list.getString(R.string.page_near_vehicle_no_vehicle_around));
            }
        } catch(Exception exception) {
            AppLogger.getInstance(list.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", exception);
            AppUtils.broadcastException(list.getApplicationContext(),
                    getClass().getName());
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before the query starts; onPostExecute hides it again.
        list.progressBar.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Package-visible constructor that delegates to the private one; the byte argument is ignored.
     */
    LoadVehiclesTask(AtvNearVehicleList atv, byte unused) {
        this(atv);
    }
}
