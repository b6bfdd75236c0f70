/*
 * Background task for the add-POI screen that looks up an address for coordinates through
 * DataManager and shows the result in the map balloon.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.location.Address;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.LatLong;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class PoiAddressLookupTask extends AsyncTask {
    
    private PoiAddressLookupTask(AtvPOIAdd addActivity) {
        this.addActivity = addActivity;
    }

    PoiAddressLookupTask(AtvPOIAdd addActivity, byte unused) {
        this(addActivity);
    }

    private Address lastAddress = null;
    final AtvPOIAdd addActivity;

    @Override
    protected final Object doInBackground(Object params[]) {
        // Each LatLong is looked up in turn, and lastAddress keeps only the last result. With no
        // parameters, lastAddress stays null.
        LatLong loc[] = (LatLong[]) params;
        for (LatLong element : loc) {
            lastAddress = DataManager.getInstance(addActivity).lookupAddress(element.getLatitude(), element.getLongitude());
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object lastLocation) {
        try {
            // Runs on the UI thread. It stores the address on the activity as both address and
            // selectedAddress, then re-attaches the balloon.
            addActivity.address = lastAddress;
            addActivity.selectedAddress = lastAddress;
            // The balloon is removed first and added back only when no view with its id is found,
            // so the map holds a single balloon.
            addActivity.mapView.removeView(addActivity.balloon);
            if (addActivity.mapView.findViewById(addActivity.balloon.getId()) == null) {
                addActivity.mapView.addView(addActivity.balloon);
            }
            addActivity.balloon.setAddress(addActivity.poiValidation.formatAddress(lastAddress, addActivity.getString(R.string.address_unknow)));
        } catch (Exception e) {
            AppLogger.getInstance(addActivity);
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(addActivity.getApplicationContext(), getClass().getName());
        }
    }
}
