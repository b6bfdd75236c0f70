package com.briratro.redbull.android.data.hos;

import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.List;

/**
 * Calculates the remaining drive and break times.<br>
 * Notifies with broadcasts this info.
 */
public final class DriveTimeMonitor {

    /**
     * 480 minutes is 8 hours of driving allowed after the last qualifying break.
     */
    private final long driveLimitMillis = 480L * TimeConstants.MILLIS_PER_MINUTE;
    /**
     * 450 minutes is 7.5 hours, so the early warning comes 30 minutes before the drive limit.
     */
    private final long warningMillis = 450L * TimeConstants.MILLIS_PER_MINUTE;
    private boolean sentBreakWarning = false;
    private boolean sentDriveWarning = false;
    /** Status record where 30 minutes of accumulated duty time were reached. */
    private StatusRecord breakStatus = null;
    /** Result of findQualifyingStatus for the last loaded records. */
    private StatusRecord lastQualifyingStatus = null;
    /** Elapsed from last break status change. */ 
    private long breakElapsedMillis = 0;
    /** Milliseconds since breakStatus, used for the drive time and the warnings. */
    private long sinceRestMillis = 0;
    /** Calculated from breakElapsedMillis (minutes). */
    private int breakMinutesLeft = 0;
    /** Calculated from sinceRestMillis (minutes). */
    private int driveMinutesLeft = 0;
    private DriverSession dataSource;
    private Context context;
    private HosRegulation calculator;


    /**
     * @param dataSource Repository for log records.
     * @param context Used for the user time and to send broadcasts.
     */
    public DriveTimeMonitor(Context context, DriverSession dataSource, HosRegulation calculator) {

        this.dataSource = dataSource; 
        this.context = context;
        this.calculator = calculator;
    }

    /**
     * Scans backwards from the last record for one with code 1, 4 or 11, then walks further back
     * over the code 1, 4 or 11 records just before it and returns the earliest of that run. Index 0 is
     * never a starting point, so an empty or one-element list gives null, and a match at index 1
     * is returned as is.
     */
    public static StatusRecord findQualifyingStatus(List statuses) {

        StatusRecord result;
        int i = statuses.size() - 1;

        while (i > 0) {

            StatusRecord qualifyingStatus = (StatusRecord) statuses.get(i);

            if (qualifyingStatus.getStatusCode() != 1 &&
                qualifyingStatus.getStatusCode() != 4 &&
                qualifyingStatus.getStatusCode() != 11) {

                i--;
                continue;
            }

            // If the record just before the match does not qualify, the match itself is returned.
            int j = i - 1;

            if (j > 0) {

                StatusRecord current = (StatusRecord) statuses.get(j);
                result = qualifyingStatus;

                // Walk back while the earlier records are still qualifying
                while ((
                    current.getStatusCode() == 1 || 
                    current.getStatusCode() == 4 || 
                    current.getStatusCode() == 11) && j >= 0) {

                    j--;

                    if (j >= 0) {

                        StatusRecord next = (StatusRecord) statuses.get(j);
                        result = current;
                        current = next;
                        continue;
                    }
                    result = current;
                }
                return result;
            }
            return qualifyingStatus;
        }
        return null;
    }

    /**
     * Remaining minutes are whole minutes clamped at zero. For example, 310 minutes since rest
     * gives 480 - 310 = 170 drive minutes, and 12 break minutes gives 30 - 12 = 18. The broadcast
     * carries no extras, so receivers read the getters.
     */
    private void sendDriveTimeBroadcast() {
        // Update drive time
        driveMinutesLeft = (int)(480 - sinceRestMillis / TimeConstants.MILLIS_PER_MINUTE);

        if (driveMinutesLeft < 0) {
            driveMinutesLeft = 0;
        }
        // Update break time
        breakMinutesLeft = (int)(30 - breakElapsedMillis / TimeConstants.MILLIS_PER_MINUTE);

        if (breakMinutesLeft < 0) {
            breakMinutesLeft = 0;
        }
        Intent intent = new Intent("com.briratro.redbull.android.data.StatusMachine.DriveTime");
        context.sendBroadcast(intent);
    }

    /** Reads the log records of the last week and updates the break and drive times. */
    protected final void updateFromLog(StatusRecord ...statusToSkip) {

        long nowMillis = DateTimeUtils.getUserTimeMillis(context);
        // 10080 minutes is 7 days back from the user time.
        long windowStart = nowMillis - 10080L * TimeConstants.MILLIS_PER_MINUTE;

        List<StatusRecord> statuses;

        if (statusToSkip.length == 1) {

            statuses = dataSource.getHosLogsWithStatus(windowStart, nowMillis, statusToSkip[0]);
        } else {

            statuses = dataSource.getHosLogs(windowStart, nowMillis);
        }
        List<StatusRecord> shifts = HosRegulation.filterStatusChanges(statuses);

        // Find break times based on duty status
        long onDutyMillis = 0;
        // A record adds the time since the previous one when the previous record has code 1 or 4,
        // or when the record itself has code 11.
        StatusRecord previous = null;

        for (int i = 0; i < shifts.size(); i++) {

            StatusRecord record = (StatusRecord) shifts.get(i);

            if (previous != null) {

                if (previous.getStatusCode() == 1 || 
                    previous.getStatusCode() == 4 || 
                    record.getStatusCode() == 11) {

                    onDutyMillis += record.getStatusTime().getTimeInMillis() - previous.getStatusTime().getTimeInMillis();

                    if ((onDutyMillis / TimeConstants.MILLIS_PER_MINUTE) >= 30) {

                        // breakStatus is only set here, so without a new 30-minute stretch it
                        // keeps the record from an earlier call.
                        breakStatus = record;
                        onDutyMillis = 0;
                        previous = record;
                        continue;
                    }
                }

                // A previous record with code 3 or 2 clears the accumulated time.
                if (previous.getStatusCode() == 3 || previous.getStatusCode() == 2) {

                    onDutyMillis = 0;
                    previous = record;
                    continue;
                }
            }
            previous = record;
        }

        // With no records in the window, the break and drive values keep their earlier values and
        // only the warnings and the broadcast run.
        if (shifts.size() > 0) {

            lastQualifyingStatus = findQualifyingStatus(shifts);

            // Ending on code 3 or 2 means no break is running. Otherwise the time since the last
            // record is stored in breakElapsedMillis.
            if (((StatusRecord) shifts.get(shifts.size() - 1)).getStatusCode() == 3 ||
                ((StatusRecord) shifts.get(shifts.size() - 1)).getStatusCode() == 2) {

                breakElapsedMillis = 0;

            } else {
                long temp = DateTimeUtils.getUserTimeMillis(context) - ((StatusRecord) shifts.get(shifts.size() - 1)).getStatusTime().getTimeInMillis(); 
                breakElapsedMillis = temp;
            }

            // A break of 30 minutes or more restarts the drive clock and allows both warnings
            // again.
            if (breakElapsedMillis >= 30 * TimeConstants.MILLIS_PER_MINUTE) {

                // Restart shift
                sinceRestMillis = 0;
                sentDriveWarning = false;
                sentBreakWarning = false;

            } else if (breakStatus != null) {

                sinceRestMillis = DateTimeUtils.getUserTimeMillis(context) - breakStatus.getStatusTime().getTimeInMillis();

            } else {
                // Without a break record the full limit counts as used, so driveMinutesLeft
                // becomes 0.
                sinceRestMillis = driveLimitMillis;
            }
        } 
        checkWarnings();
        sendDriveTimeBroadcast();
    }

    /** If driver reaches time limits without a break a warning will be given. */
    protected final boolean checkWarnings() {

        boolean result = false;

        if (calculator.lastStatus == 2 || 
            calculator.lastStatus == 3) {

            if (breakStatus == null) {

                result = true;

            } else {

                // While the last status is 2 or 3, the break clock is held at zero.
                sinceRestMillis = DateTimeUtils.getUserTimeMillis(context) - breakStatus.getStatusTime().getTimeInMillis();
                breakElapsedMillis = 0;

                if (!sentDriveWarning) {

                    // The type 9 warning needs more than 480 minutes since rest, a current status
                    // of 2 and alerts enabled. It is sent once until resetWarnings or a new break.
                    if (sinceRestMillis > driveLimitMillis && dataSource.getCurrentStatus(context).getStatusCode() ==
                         2 && ((AppUIShareData) context).isEnabled()) {

                        // Warn once the drive limit has been exceeded
                        sentDriveWarning = true; 
                        Intent intent = new Intent("com.briratro.redbull.android.Warning");
                        intent.putExtra("com.briratro.redbull.android.Warning.Type", 9);
                        intent.putExtra("com.briratro.redbull.android.Warning.DriverName", dataSource.getDeviceId());
                        intent.putExtra("com.briratro.redbull.android.Warning.RuleSet", dataSource.getRuleSetType());
                        context.sendBroadcast(intent);
                        AppUtils.notifyDriverAlert(context, 9, dataSource.getDeviceId(), false, dataSource.getRuleSetType());
                        result = true;
                    }

                    // The type 10 warning at over 450 minutes is skipped once the drive warning
                    // has gone out, and it is also sent only once.
                    if (!sentDriveWarning && !sentBreakWarning && ((AppUIShareData) context).isEnabled()) {

                        if (sinceRestMillis > this.warningMillis) {

                            Intent intent = new Intent("com.briratro.redbull.android.Warning");
                            intent.putExtra("com.briratro.redbull.android.Warning.Type", 10);
                            intent.putExtra("com.briratro.redbull.android.Warning.DriverName", dataSource.getDeviceId());
                            context.sendBroadcast(intent);
                            AppUtils.notifyDriverAlert(context, 10, dataSource.getDeviceId(), false, dataSource.getRuleSetType());
                            sentBreakWarning = true;
                        }
                    }
                }
            }
        } else {

            // Otherwise the break is measured from the qualifying status found by updateFromLog.
            if (lastQualifyingStatus != null){

                breakElapsedMillis = DateTimeUtils.getUserTimeMillis(context) - lastQualifyingStatus.getStatusTime().getTimeInMillis();

                if (breakElapsedMillis >= 30 * TimeConstants.MILLIS_PER_MINUTE) {

                    // Restart shift
                    sinceRestMillis = 0;
                    sentDriveWarning = false;
                    sentBreakWarning = false;

                } else if (breakStatus != null) {

                    sinceRestMillis = DateTimeUtils.getUserTimeMillis(context) - breakStatus.getStatusTime().getTimeInMillis();

                } else {
                    sinceRestMillis = driveLimitMillis;
                }
            } else {
                // No qualifying status counts as a completed 30-minute break, so breakMinutesLeft
                // becomes 0.
                breakElapsedMillis = 30 * TimeConstants.MILLIS_PER_MINUTE;
            }
        }
        sendDriveTimeBroadcast();
        return result;
    }

    /** Remaining break minutes. */
    public final int getBreakMinutesLeft() {
        return breakMinutesLeft;
    }

    public final long getBreakElapsedMillis() {
        return breakElapsedMillis;
    }

    /** Remaining driving minutes. */
    public final int getDriveMinutesLeft() {
        return driveMinutesLeft;
    }

    public final boolean isWarningSent() {
        return sentDriveWarning;
    }

    /**
     * Lets both warnings be sent again.
     */
    public final void resetWarnings() {

        sentBreakWarning = false;
        sentDriveWarning = false;
    }
}
