package com.briratro.redbull.android.data.hos;

import android.content.Context;

import com.briratro.redbull.android.data.model.DriverSession;

/**
 * Hours-of-service rule with a 70-hour / 7-day cycle, 12-hour driving and a 15-hour
 * duty window.
 */
public final class StandardRule extends HosRegulation {
    /**
     * Default constructor for StandardRule.
     *
     * @param context the application context
     * @param driverDetails user details
     */
    public StandardRule(final Context context, final DriverSession driverDetails) {
        super(context, driverDetails);
        // restartThresholdMinutes is not set here and keeps its HosRegulation value.
        cycleDays = 7;
        cycleLimitMinutes = 70 * 60;
        driveLimitMinutes = 12 * 60;
        offDutyResetMinutes = 8 * 60;
        dutyWindowMinutes = 15 * 60;
        // Created after the limits above are assigned.
        statusTracker = new DriveTimeMonitor(context, driverDetails, this);
    }

    /**
     * Empty: the 70-hour / 7-day limits never change with compliance.
     */
    @Override
    public final void onComplianceChanged(Boolean isCompliant) {
    }

    @Override
    protected final void onRecordsChanged(final StatusRecord... counters) {
        statusTracker.updateFromLog(counters);
    }

    @Override
    protected final boolean isExempt() {
        return statusTracker.checkWarnings();
    }
}
