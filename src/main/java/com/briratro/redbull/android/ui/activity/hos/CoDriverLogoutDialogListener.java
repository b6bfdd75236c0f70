package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;
import android.content.Intent;

// Dialog listener in AtvHosCoDriverDashboard that logs the co-driver out and opens AtvHosDashboard
final class CoDriverLogoutDialogListener implements DialogInterface.OnClickListener
{
	final AtvHosCoDriverDashboard dashboard;

	CoDriverLogoutDialogListener(AtvHosCoDriverDashboard atvhoscodriverdashboard)
    {
        dashboard = atvhoscodriverdashboard;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Ends the co-driver before the main dashboard opens. This activity is not finished here.
		dashboard.boxManager.clearCoDriver();
		Intent intent = new Intent();
		intent.setClass(dashboard, AtvHosDashboard.class);
		dashboard.startActivity(intent);
	}
}
