/*
 * Calls startBluetooth on the held dashboard each time it runs, on whatever thread runs it.
 */
package com.briratro.redbull.android.ui.activity.hos;

// Runnable that starts Bluetooth on the dashboard
final class DashboardRefreshRunnable implements Runnable
{
	final AtvHosDashboard dashboard;

    DashboardRefreshRunnable(AtvHosDashboard atvhosdashboard)
    {
        dashboard = atvhosdashboard;
    }

    @Override
    public final void run()
    {
        dashboard.startBluetooth();
    }
}
