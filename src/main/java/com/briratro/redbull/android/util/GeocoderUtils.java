package com.briratro.redbull.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

public final class GeocoderUtils {

    /**
     * Geocodes the address into at most five matches.
     *
     * @return The address list, or null if geocoding failed
     */
    public static List geocodeAddress(Context context, String addressInput) {
        List<Address> addressList = null;

        Geocoder geocoder = new Geocoder(context);
        try {
            addressList = geocoder.getFromLocationName(addressInput, 5);
        } catch (Exception e) {
            AppLogger logger = AppLogger.getInstance(context);
            logger.errorWithThrowable("Exception caught", e);
        }

        return addressList;

    }
}
