/*
 * Looks up the street address for a point on a background thread and shows it in the position
 * map's balloon. doInBackground calls DataManager.lookupAddress for each given point and keeps the
 * result in a field. onPostExecute copies it to the activity, keeps the balloon attached to the
 * map once, and sets its text through the activity's poiValidation formatter. PoiLongPressRunnable
 * starts it with a single point after detaching the balloon.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.location.Address;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.LatLong;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class ReverseGeocodeTask extends AsyncTask
{

    private ReverseGeocodeTask(AtvNearVehiclePositionMap atv)
    {
        address = null;
        atvNearVehiclePositionMap = atv;
    }

    final AtvNearVehiclePositionMap atvNearVehiclePositionMap;
    private Address address;

    @Override
    protected final Object doInBackground(Object params[])
    {
        LatLong points[]= (LatLong[])params;
        int i = 0;
        int j = points.length;
        // With several points each lookup overwrites address, so only the last survives; an empty
        // array leaves it null.
        do
        {
            if(i >= j)
                break;
            LatLong point= points[i];
            address= DataManager.getInstance(atvNearVehiclePositionMap.getApplicationContext()).lookupAddress(point.getLatitude(), point.getLongitude());
            i++;
        } while(true);
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        try
        {
           // Runs on the UI thread, where the views can be changed.
           atvNearVehiclePositionMap.address = address;
            // Removing first and adding only when the id is no longer found keeps a single balloon
            // child in the map.
            atvNearVehiclePositionMap.mapView.removeView(atvNearVehiclePositionMap.balloon);
            if(atvNearVehiclePositionMap.mapView.findViewById(atvNearVehiclePositionMap.balloon.getId()) == null)
                atvNearVehiclePositionMap.mapView.addView(atvNearVehiclePositionMap.balloon);
            // A null address is still passed to formatAddress, together with the address_unknow
            // string.
            atvNearVehiclePositionMap.balloon.setAddress(atvNearVehiclePositionMap.poiValidation.formatAddress(address, atvNearVehiclePositionMap.getString(R.string.address_unknow)));
        }
        catch(Exception e1)
        {
          AppLogger.getInstance(atvNearVehiclePositionMap.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e1);
            AppUtils.broadcastException(atvNearVehiclePositionMap.getApplicationContext(), getClass().getName());
        }
    }

    /**
     * Package-visible constructor that delegates to the private one; the byte argument is ignored.
     */
    ReverseGeocodeTask(AtvNearVehiclePositionMap atv, byte unused)
    {
        this(atv);
    }
}
