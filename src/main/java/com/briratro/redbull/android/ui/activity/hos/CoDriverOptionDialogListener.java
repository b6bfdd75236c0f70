/*
 * Applies the driver option fixed at construction when the dialog is clicked, without
 * unregistering any receivers first.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;

// Listener for user click driver option dialog
final class CoDriverOptionDialogListener implements DialogInterface.OnClickListener
{
    final AtvHosCoDriverDashboard dashboard;

    CoDriverOptionDialogListener(AtvHosCoDriverDashboard atvhoscodriverdashboard, int selectedOption)
    {
        dashboard = atvhoscodriverdashboard;
        option = selectedOption;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The pressed button is ignored, so the same option is applied whichever button is
        // clicked.
        AtvHosCoDriverDashboard.applyDriverOption(dashboard, option);
    }

    final int option;
}
