package com.briratro.redbull.android.data.hos;

import android.content.Context;

import com.briratro.redbull.android.data.model.DriverSession;

/**
 * Cycle rule with a 34-hour break threshold and a 60-hour / 7-day limit, or a
 * 70-hour / 8-day limit after {@link #onComplianceChanged(Boolean)} with false.
 */
public final class WeeklyRule extends HosRegulation {

    /**
     * Default constructor for WeeklyRule.
     *
     * @param context the application context
     * @param driverDetails the driver information
     */
    public WeeklyRule(final Context context, final DriverSession driverDetails) {
        super(context, driverDetails);
        cycleDays = 7;
        // 34 * 60 = 2040 minutes, against 1440 in DailyDriveRule.
        restartThresholdMinutes = 34 * 60;
        cycleLimitMinutes = 60 * 60;
        statusTracker = new DriveTimeMonitor(context, driverDetails, this);
    }

    @Override
    public final void onComplianceChanged(Boolean isCompliant) {
        // Only an explicit false selects 8 days and 70 * 60 = 4200 minutes; null or true keeps 7
        // days and 3600 minutes.
        if (isCompliant != null && !isCompliant) {
            cycleDays = 8;
            restartThresholdMinutes = 34 * 60;
            cycleLimitMinutes = 70 * 60;
        } else {
            cycleDays = 7;
            restartThresholdMinutes = 34 * 60;
            cycleLimitMinutes = 60 * 60;
        }
    }

    @Override
    public final void onRecordsChanged(final StatusRecord... counters) {
        // Forwards the records to the DriveTimeMonitor unchanged.
        statusTracker.updateFromLog(counters);
    }

    @Override
    protected final boolean isExempt() {
        return statusTracker.checkWarnings();
    }
}
