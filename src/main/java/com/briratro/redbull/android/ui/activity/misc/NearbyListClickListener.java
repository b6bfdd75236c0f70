/*
 * Click handler on the position map that opens the nearby-vehicle list for the chosen position. It
 * shows a message when there is no network and does nothing while no position is set. The position
 * goes into the shared application object first, because LoadVehiclesTask reads its search center
 * from there. Exceptions are logged and broadcast.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class NearbyListClickListener implements android.view.View.OnClickListener
{

    NearbyListClickListener(AtvNearVehiclePositionMap atv)
    {
    	owner = atv;
    }

    final AtvNearVehiclePositionMap owner;

    @Override
    public final void onClick(View v)
    {
        try
        {
            DeviceInfoManager.getInstance(owner.getApplicationContext());
            if(!DeviceInfoManager.isNetworkConnected())
            {
            	AppUtils.showMessage(owner, owner.getString(R.string.feature_require_network));
            } else
            if(owner.position != null)
            {
               ((AppUIShareData)owner.getApplication()).setLocation(owner.position);
                // Started without requesting a result, unlike the address search.
                Intent intent = new Intent(owner, AtvNearVehicleList.class);
                owner.startActivity(intent);
            }
        }
        catch(Exception e1)
        {
            AppLogger.getInstance(owner.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e1);
            AppUtils.broadcastException(owner.getApplicationContext(), getClass().getName());
        }
    }
}
