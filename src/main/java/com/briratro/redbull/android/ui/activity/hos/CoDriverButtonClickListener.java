/*
 * Sends taps on the co-driver dashboard's swap, main and logout buttons to a confirm dialog each,
 * with the dashboard as both arguments. The dialog's listener carries out the action once the
 * driver confirms.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;

/**
 * Buttons of the co-driver dashboard; each asks for confirmation first.
 */
final class CoDriverButtonClickListener implements View.OnClickListener
{
    final AtvHosCoDriverDashboard dashboard;

    CoDriverButtonClickListener(AtvHosCoDriverDashboard atvhoscodriverdashboard)
    {
        dashboard = atvhoscodriverdashboard;
    }

    @Override
    public final void onClick(View v)
    {
        // Every dialog has an empty title, and the message string is all that differs between
        // them. A view with any other id gets no dialog.
        if(v.getId() == R.id.page_hos_co_driver_dashboard_swap)
            AppUtils.showConfirmDialog(dashboard, dashboard, "", dashboard.getString(R.string.page_hos_co_driver_dashboard_swap_confirm), new CoDriverConfirmDialogListener(dashboard, 1));
        else
        if(v.getId() == R.id.page_hos_co_driver_dashboard_main)
            AppUtils.showConfirmDialog(dashboard, dashboard, "", dashboard.getString(R.string.page_hos_co_driver_dashboard_main_confirm), new CoDriverOptionDialogListener(dashboard, 2));
        else
        if(v.getId() == R.id.page_hos_co_driver_dashboard_logout)
            AppUtils.showConfirmDialog(dashboard, dashboard, "", dashboard.getString(R.string.page_hos_co_driver_dashboard_logout_confirm), new CoDriverLogoutDialogListener(dashboard));
    }
}
