/*
 * Location listener for AtvNearVehicleListMap whose four callbacks all have empty bodies, so
 * location and provider events cause no work; it only keeps a reference to the owning activity.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class MapLocationListener implements LocationListener
{
    MapLocationListener(AtvNearVehicleListMap atv)
    {
    	atvNearVehicleListMap = atv;
    }

    @Override
    public final void onLocationChanged(Location location)
    {
    }

    @Override
    public final void onProviderDisabled(String s)
    {
    }

    @Override
    public final void onProviderEnabled(String s)
    {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    final AtvNearVehicleListMap atvNearVehicleListMap;
}
