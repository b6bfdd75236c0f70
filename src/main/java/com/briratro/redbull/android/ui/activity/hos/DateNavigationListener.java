/*
 * Moves the log screen's selected date one day back or forward when the direction control fires,
 * then shows the new date and starts loading that day's records. Both branches build a range from
 * midnight of the selected date to the next midnight in the driver's zone, shift its ends out of
 * that zone, and hand the millisecond bounds to a new LogLoadTask. The selected date is the static
 * Calendar on AtvHosLog and is changed in place, so every reader of it sees the new day at once.
 * Any exception is logged and broadcast instead of propagating to the control.
 */
package com.briratro.redbull.android.ui.activity.hos;

import java.util.Calendar;

import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.ui.control.Direction;
import com.briratro.redbull.android.ui.control.DirectionListener;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class DateNavigationListener implements DirectionListener {

    /**
     * Owning activity, which supplies the context, the driver, the day picker, and the activity
     * handed to each LogLoadTask.
     */
    final AtvHosLog log;

    DateNavigationListener(AtvHosLog log) {
        this.log = log;
    }

    @Override
    public final void onDirectionSelected(Direction direction) {
        try {
            if (direction == Direction.Left) {
                // The zone comes from findZoneByIdOrDefault, keyed by getResetHours of the
                // driver's current rule; the same lookup is repeated in the right branch and in
                // LogLoadTask.
                RuleEntry driverZone = DateTimeUtils.findZoneByIdOrDefault(
                        this.log.getApplicationContext(), this.log.driver.getCurrentRule().getResetHours());
                // The date is stepped before the range is built, so the loaded range is the newly
                // selected day; this branch has no lower limit on how far back it can go.
                AtvHosLog.selectedDate.add(Calendar.DAY_OF_MONTH, -1);
                // A clone is zeroed so selectedDate keeps its own time of day; for a selected
                // 14:30 on day D, the start is D 00:00 and the end is D+1 00:00.
                Calendar startCal = DateTimeUtils.setTimeOfDay((Calendar) AtvHosLog.selectedDate.clone(), 0, 0);
                Calendar endCal = (Calendar) startCal.clone();
                endCal.add(Calendar.DAY_OF_MONTH, 1);
                long startTime = DateTimeUtils.shiftFromZoneTime(startCal, driverZone).getTimeInMillis();
                long endTime = DateTimeUtils.shiftFromZoneTime(endCal, driverZone).getTimeInMillis();
                Calendar date = DateTimeUtils.shiftToZoneTime(AtvHosLog.selectedDate, driverZone);

                String formattedDate = DateTimeUtils.formatMonthDayInZone(date, driverZone);
                this.log.dayPicker.setDateText(formattedDate);

                new LogLoadTask(this.log, startTime, endTime).execute();
            } else if (direction == Direction.Right) {
                RuleEntry driverZone = DateTimeUtils.findZoneByIdOrDefault(
                        this.log.getApplicationContext(), this.log.driver.getCurrentRule().getResetHours());
                // The forward limit is the current time in the driver's zone minus one day. If now
                // is day D at 10:00, the limit is D-1 10:00: a selected D-1 09:00 advances to D,
                // but a selected D-1 11:00 stays put.
                Calendar currentTimeCal = DateTimeUtils.applyZoneDstOffset(driverZone);
                currentTimeCal.add(Calendar.DAY_OF_MONTH, -1);
                // Only move forward while the selected day is before today
                if (AtvHosLog.selectedDate.before(currentTimeCal)) {
                    // From here the right branch repeats the left branch's range, label, and load
                    // steps for the following day.
                    AtvHosLog.selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                    Calendar startCal = DateTimeUtils.setTimeOfDay((Calendar) AtvHosLog.selectedDate.clone(), 0, 0);
                    Calendar endCal = (Calendar) startCal.clone();
                    endCal.add(Calendar.DAY_OF_MONTH, 1);
                    long startTime = DateTimeUtils.shiftFromZoneTime(startCal, driverZone).getTimeInMillis();
                    long endTime = DateTimeUtils.shiftFromZoneTime(endCal, driverZone).getTimeInMillis();
                    Calendar date = DateTimeUtils.shiftToZoneTime(AtvHosLog.selectedDate, driverZone);

                    String formattedDate = DateTimeUtils.formatMonthDayInZone(date, driverZone);
                    this.log.dayPicker.setDateText(formattedDate);

                    new LogLoadTask(this.log, startTime, endTime).execute();
                }
            }
        } catch (Exception e) {
            // The logger instance is obtained with the application context before the static error
            // call, the same pattern every catch block here uses.
            AppLogger.getInstance(this.log.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(this.log.getApplicationContext(), getClass().getName());
        }
    }
}
