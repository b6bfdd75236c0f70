/*
 * While the history screen shows today, recomputes its durations once a minute, and posts itself
 * again on the history's handler every 60 seconds of uptime.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.os.SystemClock;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;

final class DayChangeChecker implements Runnable {
    final AtvTimecardHistory history;

    DayChangeChecker(AtvTimecardHistory history)
    {
        this.history = history;
    }

    @Override
    public final void run()
    {
        try
        {
            Calendar shownDate = this.history.dateControl.getDate();
            // Compares only one Calendar field of the shown date with the same field of the
            // current time.
            int day = shownDate.get(5);

            if (day == Calendar.getInstance().get(5)) {
                this.history.updateDurations();
            }

            // postAtTime expects a time on the uptime clock. The repost is inside the try, so an
            // exception earlier in run ends the cycle.
            long now = SystemClock.uptimeMillis();
            this.history.handler.postAtTime(this, 60000L + now);
        } catch (Exception ex) {
            AppLogger.getInstance(this.history.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);

            AppUtils.broadcastException(this.history.getApplicationContext(), AtvTimecardHistory.class.getName());
        }
    }
}
