/*
 * Location listener that the status picker registers for GPS updates. Every callback is empty, so
 * updates change nothing here; the picker reads positions through getLastKnownLocation in
 * getGeoPoint.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class PickerLocationListener implements LocationListener {
    final AtvTimecardStatusPicker picker;

    PickerLocationListener(AtvTimecardStatusPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onLocationChanged(Location location)
    {
    }

    @Override
    public final void onProviderDisabled(String provider)
    {
    }

    @Override
    public final void onProviderEnabled(String provider)
    {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}
