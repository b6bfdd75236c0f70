/*
 * Redraws parts of the co-driver dashboard on the handler's thread, chosen by the message's what
 * code. Code 0 sets the status button text, code 1 the driver name background, code 2 the three
 * timer rows and both pies, and code 4 the box status line. Any other code, including 3, changes
 * nothing. The dashboard is held through a weak reference, so pending messages do not keep it
 * alive. Any exception is logged and reported by broadcast instead of being thrown.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.Handler;
import android.os.Message;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.lang.ref.WeakReference;

// Updates the co-driver dashboard views for the messages 0, 1, 2 and 4
final class CoDriverHandler extends Handler
{
    /**
     * Once the activity has been collected, get returns null and handleMessage does nothing.
     */
    WeakReference dashboardRef;

    CoDriverHandler(AtvHosCoDriverDashboard atvhoscodriverdashboard)
    {
        dashboardRef = new WeakReference(atvhoscodriverdashboard);
    }

    @Override
    public final void handleMessage(Message message)
    {
        AtvHosCoDriverDashboard dashboard = (AtvHosCoDriverDashboard)dashboardRef.get();
        if(dashboard == null)
            return;
        try
        {
            if(message.what == 0)
            {
                // getRemainingDutyHours supplies the status code that is turned into text; a null
                // statusButton is skipped.
                int status = dashboard.logbook.getRemainingDutyHours(dashboard.getApplicationContext());
                if(dashboard.statusButton != null)
                    dashboard.statusButton.setStatusText(AppUtils.getDriverStatusText(dashboard.getApplicationContext(), status));
            } else
            if(message.what == 1)
            {
                // The static lightTheme flag of AtvHosDashboard chooses between the dark drawable
                // and the light drawable.
                if(AtvHosDashboard.lightTheme)
                    dashboard.driverNameBackground.setImageResource(R.drawable.bg_hos_drivername_dark);
                else
                    dashboard.driverNameBackground.setImageResource(R.drawable.bg_hos_drivername_light);
            } else
            if(message.what == 2)
            {
                // The timers and pies update only when a co-driver exists and has duty enabled;
                // otherwise message 2 leaves every view unchanged.
                if(dashboard.driverData.getCoDriver() != null && dashboard.driverData.getCoDriver().isDutyEnabled())
                {
                    // The static showRemaining flag chooses which logbook values fill the first
                    // two rows, while the third row shows getCycleUsed in both modes; all values
                    // pass through formatMinutesAsClock.
                    if(AtvHosDashboard.showRemaining)
                    {
                        dashboard.firstTimerLabel.setText(dashboard.getString(R.string.page_hos_dashboard_used));
                        dashboard.firstTimerValue.setText(DateTimeUtils.formatMinutesAsClock(dashboard.logbook.getDrivingRemaining()));
                        dashboard.secondTimerLabel.setText(dashboard.getString(R.string.page_hos_dashboard_used));
                        dashboard.secondTimerValue.setText(DateTimeUtils.formatMinutesAsClock(dashboard.logbook.getShiftRemaining()));
                        dashboard.thirdTimerLabel.setText(dashboard.getString(R.string.page_hos_dashboard_left));
                        dashboard.thirdTimerValue.setText(DateTimeUtils.formatMinutesAsClock(dashboard.logbook.getCycleUsed()));
                    } else
                    {
                        dashboard.firstTimerLabel.setText(dashboard.getString(R.string.page_hos_dashboard_left));
                        dashboard.firstTimerValue.setText(DateTimeUtils.formatMinutesAsClock(dashboard.logbook.getOnDutyRemaining()));
                        dashboard.secondTimerLabel.setText(dashboard.getString(R.string.page_hos_dashboard_left));
                        dashboard.secondTimerValue.setText(DateTimeUtils.formatMinutesAsClock(dashboard.logbook.getBreakRemaining()));
                        dashboard.thirdTimerLabel.setText(dashboard.getString(R.string.page_hos_dashboard_left));
                        dashboard.thirdTimerValue.setText(DateTimeUtils.formatMinutesAsClock(dashboard.logbook.getCycleUsed()));
                    }
                    // Both pies are redrawn after the text, in either mode.
                    AtvHosCoDriverDashboard.drawDrivePie(dashboard);
                    AtvHosCoDriverDashboard.drawOnDutyPie(dashboard);
                }
            } else
            if(message.what == 4)
            {
                // Simulation mode is checked first, so it takes precedence over whatever the box
                // manager reports.
                if(dashboard.logbook.isSimulationMode())
                {
                    dashboard.titleText.setTextColor(-10066330);
                    dashboard.subtitleText.setTextColor(-10066330);
                    dashboard.detailText.setTextColor(-10066330);
                    dashboard.boxStatusText.setTextColor(-10066330);
                    dashboard.boxStatusText.setText(R.string.page_hos_dashboard_simulating_vehicle);
                } else
                if(!dashboard.boxManager.isActive())
                {
                    dashboard.titleText.setTextColor(-10066330);
                    dashboard.subtitleText.setTextColor(-10066330);
                    dashboard.detailText.setTextColor(-10066330);
                    dashboard.boxStatusText.setTextColor(-10066330);
                    // While the manager is inactive, the line shows the summary's device id when
                    // that id is non-empty, otherwise the text of its getTimeoutMillis value; with
                    // no summary it shows an empty string.
                    String boxName = "";
                    EventUploader box = dashboard.boxManager.getHosSummary();
                    if(box != null)
                    {
                        // Prefer the box name, fall back to its id
                        if(dashboard.boxManager.getHosSummary().getDeviceId() != null && !dashboard.boxManager.getHosSummary().getDeviceId().equals(""))
                            boxName = dashboard.boxManager.getHosSummary().getDeviceId();
                        else
                            boxName = dashboard.boxManager.getHosSummary().getTimeoutMillis().toString();
                    }
                    dashboard.boxStatusText.setText(boxName);
                } else
                {
                    // When isActive is true, the name background turns green and the status text
                    // switches to the not-connected string.
                    dashboard.driverNameBackground.setImageResource(R.drawable.bg_hos_drivername_green);
                    dashboard.titleText.setTextColor(-1);
                    dashboard.subtitleText.setTextColor(-1);
                    dashboard.detailText.setTextColor(-6697780);
                    dashboard.boxStatusText.setTextColor(-52480);
                    dashboard.boxStatusText.setText(R.string.page_hos_dashboard_not_connected);
                }
            }
        }
        catch(Exception exception)
        {
            // An exception from any branch above is logged and then broadcast with this class's
            // name; the message is not retried.
            AppLogger.getInstance(dashboard.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", exception);
            AppUtils.broadcastException(dashboard.getApplicationContext(), getClass().getName());
        }
    }
}
