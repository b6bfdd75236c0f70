package com.briratro.redbull.android.data.hos;

import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.List;

/**
 * Cycle rule with a 60-hour / 7-day limit, or a 70-hour / 8-day limit after
 * {@link #onComplianceChanged(Boolean)} with false.
 */
public class DailyDriveRule extends HosRegulation {

    /**
     * Starts on the 7-day, 60-hour cycle: 60 * 60 = 3600 cycle minutes and a 24 * 60 = 1440 minute
     * break threshold.
     */
    public DailyDriveRule(Context context, DriverSession session) {
        super(context, session);
        cycleDays = 7;
        restartThresholdMinutes = 24 * 60;
        cycleLimitMinutes = 60 * 60;
        // The tracker receives this rule during construction; subclass constructors set their own
        // limits only after this line.
        statusTracker = new DriveTimeMonitor(context, session, this);
    }

    /**
     * Switches between the 7-day and the 8-day cycle limits.
     */
    @Override
    public void onComplianceChanged(Boolean isCompliant) {
        // Only an explicit false switches to 8 days and 70 * 60 = 4200 minutes; null or true keeps
        // 7 days and 3600 minutes.
        if (isCompliant != null && !isCompliant) {
            cycleDays = 8;
            restartThresholdMinutes = 24 * 60;
            cycleLimitMinutes = 70 * 60;
        } else {
            cycleDays = 7;
            restartThresholdMinutes = 24 * 60;
            cycleLimitMinutes = 60 * 60;
        }
    }

    @Override
    protected final void updateDrivingTotals(List<StatusRecord> records) {
        StatusRecord cycleStart = findResetStatus(records);
        if (cycleStart != null) {
            // Counters and warning flags survive while the reset record keeps the same code and
            // time, so each warning fires once per cycle.
            if (currentStatus == null
                    || currentStatus.getStatusCode() != cycleStart.getStatusCode()
                    || currentStatus.getStatusTime().getTimeInMillis() != cycleStart.getStatusTime()
                    .getTimeInMillis()) {
                // a new cycle start: reset the counters and the warning flags
                revokeBreakCredit();
                driveLimitWarned = false;
                driveNearWarned = false;
                dutyWindowNearWarned = false;
                dutyWindowWarned = false;
                currentStatus = cycleStart;
            }
            StatusRecord intermediate2 = null;
            long dutyTotal = 0;
            long driveTotal = 0;
            // Records must be in ascending time order, because each gap is credited to the status
            // of the earlier record. E.g. code 2 at 08:00 followed by code 3 at 10:00 adds 2 hours
            // to both drive and duty.
            for (int i = 0; i < records.size(); i++) {

                // records before the cycle start are skipped and never become the previous record
                if (records.get(i).getStatusTime().getTimeInMillis() >= cycleStart.getStatusTime()
                        .getTimeInMillis()) {

                    if (intermediate2 != null) {
                        if (intermediate2.getStatusCode() == 0x1) {
                            // A waiting time of 1 keeps this status-1 stretch out of the duty
                            // total.
                            if (intermediate2.getWaitingTime() == 1) {
                                // do not add duty time.
                            } else {
                                // duty-time has occurred, include this in
                                // accumulation.
                                dutyTotal += records.get(i).getStatusTime().getTimeInMillis()
                                        - intermediate2.getStatusTime().getTimeInMillis();
                            }
                        } else if (intermediate2.getStatusCode() == 0x4) {
                            // we have sleeper berth time; a stay shorter than the sleeper break counts as duty time
                            long timeInMillisDifference = records.get(i).getStatusTime()
                                    .getTimeInMillis()
                                    - intermediate2.getStatusTime().getTimeInMillis();
                            // Integer division drops the remainder: 119,999 ms gives 1 minute.
                            long offDuty = timeInMillisDifference / TimeConstants.MILLIS_PER_MINUTE;
                            // Shorter stays count fully as duty, e.g. 90 minutes when
                            // sleeperBerthMinutes is above 90; longer stays add nothing.
                            if (offDuty < sleeperBerthMinutes) {
                                dutyTotal += records.get(i).getStatusTime().getTimeInMillis()
                                        - intermediate2.getStatusTime().getTimeInMillis();
                            }
                        } else if (intermediate2.getStatusCode() == 0x3) {
                            // time sits in On-duty not driving
                            dutyTotal += records.get(i).getStatusTime().getTimeInMillis()
                                    - intermediate2.getStatusTime().getTimeInMillis();
                        } else if (intermediate2.getStatusCode() == 0x2) {
                            // time sits in Driving and On-duty
                            dutyTotal += records.get(i).getStatusTime().getTimeInMillis()
                                    - intermediate2.getStatusTime().getTimeInMillis();
                            driveTotal += records.get(i).getStatusTime().getTimeInMillis()
                                    - intermediate2.getStatusTime().getTimeInMillis();
                        }
                    }

                    // The last record is still open. For codes 2 and 3 its time runs up to the
                    // current user time; codes 1 and 4 add nothing for it, and lastStatusTime is
                    // left unchanged for them.
                    if (i == records.size() - 1) {
                        if (records.get(i).getStatusCode() == 0x1) {
                            lastStatus = records.get(i).getStatusCode();
                        } else if (records.get(i).getStatusCode() == 0x4) {
                            lastStatus = records.get(i).getStatusCode();
                        } else if (records.get(i).getStatusCode() == 0x3) {
                            long timeInMillisDiff = DateTimeUtils.getUserTimeMillis(context)
                                    - records.get(i).getStatusTime().getTimeInMillis();
                            // Add the time up to now to the duty time
                            dutyTotal += timeInMillisDiff;
                            lastStatus = records.get(i).getStatusCode();
                            lastStatusTime = DateTimeUtils.getUserTimeMillis(context);
                        } else if (records.get(i).getStatusCode() == 0x2) {
                            // Add the time up to now to driving and to the duty time
                            dutyTotal += DateTimeUtils.getUserTimeMillis(context)
                                    - records.get(i).getStatusTime().getTimeInMillis();
                            driveTotal += DateTimeUtils.getUserTimeMillis(context)
                                    - records.get(i).getStatusTime().getTimeInMillis();
                            lastStatus = records.get(i).getStatusCode();
                            lastStatusTime = DateTimeUtils.getUserTimeMillis(context);
                        }
                    }
                    intermediate2 = records.get(i);
                }
            }

            // Stored in milliseconds; the minute fields truncate, e.g. 9,000,000 ms becomes 150
            // minutes.
            driveMillis = driveTotal;
            onDutyMillis = dutyTotal;
            driveUsedMinutes = (int) (driveMillis / TimeConstants.MILLIS_PER_MINUTE);
            onDutyUsedMinutes = (int) (onDutyMillis / TimeConstants.MILLIS_PER_MINUTE);
            // Sent after every recount that finds a cycle start, whether or not that start
            // changed.
            Intent gpsIntent = new Intent("com.briratro.redbull.android.data.StatusMachine.DriveTime");
            context.sendBroadcast(gpsIntent);
        } else {
            // status change could not be determined
            driveMillis = -1;
            // Both totals become -1, marking them unknown; the minute fields keep their previous
            // values.
            onDutyMillis = -1;
        }
    }

    @Override
    protected final void onRecordsChanged(StatusRecord... counters) {
        statusTracker.updateFromLog(counters);
    }

    @Override
    protected final boolean isExempt() {
        return statusTracker.checkWarnings();
    }

    @Override
    protected final boolean checkDutyWindowWarnings(long mGpsOnduty) {
        // mGpsOnduty is in milliseconds and is added to onDutyMillis. context must be an
        // AppUIShareData, or the cast throws ClassCastException.
        boolean warningShown = false;
        // Critical alert once the duty time goes beyond the duty window while driving.
        if (this.onDutyMillis + mGpsOnduty > TimeConstants.MILLIS_PER_MINUTE * dutyWindowMinutes
                && ((AppUIShareData) context).isEnabled() && !dutyWindowWarned) {
            // dutyWindowWarned is set only when warnings are shown and the current status is 2, so
            // otherwise the check repeats on the next call.
            if (dataSource.showsHosWarnings() && dataSource.getCurrentStatus(context).getStatusCode() == 2) {

                // Setting this also stops the caution block below from firing in the same call.
                dutyWindowWarned = true;
                warningShown = true;
                Intent mPopDutyIntent = new Intent("com.briratro.redbull.android.Warning");
                mPopDutyIntent.putExtra("com.briratro.redbull.android.Warning.Type", 7);
                mPopDutyIntent.putExtra("com.briratro.redbull.android.Warning.RuleSet", dataSource.getRuleSetType());
                mPopDutyIntent.putExtra("com.briratro.redbull.android.Warning.DriverName", dataSource.getDeviceId());
                context.sendBroadcast(mPopDutyIntent);
                AppUtils.notifyDriverAlert(context, 7, dataSource.getDeviceId(), false, dataSource.getRuleSetType());

            }

        }
        // Caution alert once the duty time comes within 30 minutes of the duty window.
        if (this.onDutyMillis + mGpsOnduty > TimeConstants.MILLIS_PER_MINUTE * (dutyWindowMinutes - 30)
                && ((AppUIShareData) context).isEnabled() && !dutyWindowWarned
                && !dutyWindowNearWarned) {
            // Set before the showsHosWarnings check, so with warnings off the caution is used up
            // and not shown again until the cycle start changes.
            dutyWindowNearWarned = true;

            if (dataSource.showsHosWarnings()) {

                // With dutyWindowMinutes at 900 minutes, this fires above 870 minutes, i.e.
                // 52,200,000 ms of duty.
                Intent mPopDutyIntent1 = new Intent("com.briratro.redbull.android.Warning");
                mPopDutyIntent1.putExtra("com.briratro.redbull.android.Warning.Type", 4);
                mPopDutyIntent1.putExtra("com.briratro.redbull.android.Warning.RuleSet",
                        dataSource.getRuleSetType());
                mPopDutyIntent1.putExtra("com.briratro.redbull.android.Warning.DriverName",
                        dataSource.getDeviceId());
                context.sendBroadcast(mPopDutyIntent1);
                AppUtils.notifyDriverAlert(context, 4, dataSource.getDeviceId(), false, dataSource.getRuleSetType());

            }
        }
        // Only the critical alert is reported; the caution alert never makes this true.
        return warningShown;
    }
}
