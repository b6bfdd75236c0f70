/*
 * Opens the status picker when the co-driver's status button is clicked, and hands the allowed
 * statuses to it through the shared Application object.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.ui.AppUIShareData;

import java.util.List;

// Listener for user switching status
final class CoDriverStatusClickListener implements View.OnClickListener
{
    final AtvHosCoDriverDashboard dashboard;

    CoDriverStatusClickListener(AtvHosCoDriverDashboard atvhoscodriverdashboard)
    {
        dashboard = atvhoscodriverdashboard;
    }

    @Override
    public final void onClick(View v)
    {
        if(v.equals(dashboard.statusButton))
        {
            List statuses = StatusMachine.getInstance(dashboard.getApplicationContext()).getCoDriverAllowedStatuses();
            // A null or empty list leaves nothing to pick, so the picker is not opened and the
            // shared list is left untouched.
            if(statuses == null || statuses.size() <= 0)
                return;
            ((AppUIShareData)dashboard.getApplication()).setBreaks(statuses);
            Intent intent = new Intent();
            intent.setClass(dashboard, AtvHosStatusCode.class);
            // The chosen status comes back to the dashboard's onActivityResult under request code
            // 101.
            dashboard.startActivityForResult(intent, 101);
        }
    }
}
