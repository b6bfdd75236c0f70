/*
 * Handles the address-search button on the position map. It checks the network, geocodes the
 * search box text, and on a hit stores the candidate addresses in the shared application object
 * and opens AtvPOISearchResult for a result. Empty text does nothing, while no network or no match
 * shows a message. Any exception is logged and broadcast instead of propagating to the click
 * dispatcher.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.location.Address;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.GeocoderUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

final class AddressSearchClickListener implements android.view.View.OnClickListener
{

    AddressSearchClickListener(AtvNearVehiclePositionMap atv)
    {
    	atvNearVehiclePositionMap = atv;
    }

    final AtvNearVehiclePositionMap atvNearVehiclePositionMap;

    @Override
    public final void onClick(View v)
    {
        try
        {
            // The returned instance is discarded; the call comes before the static
            // isNetworkConnected check.
            DeviceInfoManager.getInstance(atvNearVehiclePositionMap.getApplicationContext());
            if(!DeviceInfoManager.isNetworkConnected())
            {
            	AppUtils.showMessage(atvNearVehiclePositionMap, atvNearVehiclePositionMap.getString(R.string.no_network_connectivity));
            } else
            {
                String searchCriteria = atvNearVehiclePositionMap.searchBox.getText().toString();
                // Blank input is ignored silently, with no message shown.
                if(searchCriteria != null && !searchCriteria.equals(""))
                {
                    // geocodeAddress may return null or an empty list, and both count as not
                    // found.
                    List stops= GeocoderUtils.geocodeAddress(atvNearVehiclePositionMap.getApplicationContext(), searchCriteria);
                    // The stops and a null start address are written to the application object
                    // before the activity starts, so they are in place when it opens.
                    if(stops != null && stops.size() > 0)
                    {
                        ((AppUIShareData)atvNearVehiclePositionMap.getApplication()).setStops(stops);
                        ((AppUIShareData)atvNearVehiclePositionMap.getApplication()).setStartAddress((Address) null);
                        Intent intent = new Intent();
                        intent.setClass(atvNearVehiclePositionMap, AtvPOISearchResult.class);
                        // 101 is the request code the owning activity gets back in its result
                        // callback.
                        atvNearVehiclePositionMap.startActivityForResult(intent, 101);
                    } else
                    {
                    	AppUtils.showMessage(atvNearVehiclePositionMap, atvNearVehiclePositionMap.getString(R.string.page_address_not_found));
                    }
                }
            }
        }
        catch(Exception e1)
        {
           // Errors follow one pattern: getInstance with the app context, the static
           // errorWithThrowable, then an exception broadcast tagged with this class name.
           AppLogger.getInstance(atvNearVehiclePositionMap.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e1);
            AppUtils.broadcastException(atvNearVehiclePositionMap.getApplicationContext(), getClass().getName());
        }
    }
}
