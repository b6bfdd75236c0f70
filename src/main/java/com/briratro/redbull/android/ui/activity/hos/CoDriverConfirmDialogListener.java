/*
 * When the confirm dialog is clicked, unregisters the co-driver dashboard's receivers and then
 * applies the driver option fixed at construction.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

// Listener for the confirm dialog; applies the selected option afterwards
final class CoDriverConfirmDialogListener implements DialogInterface.OnClickListener
{
	final int option;
    final AtvHosCoDriverDashboard dashboard;

    CoDriverConfirmDialogListener(AtvHosCoDriverDashboard atvhoscodriverdashboard, int selectedOption)
    {
        dashboard = atvhoscodriverdashboard;
        option = selectedOption;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Receivers are unregistered before the option is applied, and the pressed button is not
        // checked.
        AtvHosCoDriverDashboard.unregisterReceivers(dashboard);
        AtvHosCoDriverDashboard.applyDriverOption(dashboard, option);
    }
}
