package com.briratro.redbull.android.data.hos;

import android.content.Context;

import com.briratro.redbull.android.data.model.DriverSession;

/**
 * Variant of {@link DailyDriveRule} with 12-hour driving and 15-hour duty window limits
 * and a fixed 70-hour cycle limit that does not change with compliance.
 */
public final class SleeperRule extends DailyDriveRule {

    /**
     * Default constructor for SleeperRule.
     *
     * @param context the application context
     * @param driverDetails user details
     */
    public SleeperRule(final Context context, final DriverSession driverDetails) {
        // The DriveTimeMonitor was already created in super(), before these limits are set.
        super(context, driverDetails);
        driveLimitMinutes = 12 * 60;
        offDutyResetMinutes = 8 * 60;
        dutyWindowMinutes = 15 * 60;
        // Overrides the 3600 minutes set by super(); cycleDays stays 7.
        cycleLimitMinutes = 70 * 60;
    }

    /**
     * Left empty, so compliance changes never restore the 60-hour limit.
     */
    @Override
    public final void onComplianceChanged(Boolean isCompliant) {
    }
}
