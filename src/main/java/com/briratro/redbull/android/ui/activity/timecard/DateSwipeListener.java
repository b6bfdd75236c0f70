/*
 * When a direction is chosen on the date control, moves the timecard history's selected day one
 * step left or right. The day is kept between the history's startDate and the current moment. The
 * listener then reloads that day's events, refreshes the adapter and recomputes durations. It
 * reads and writes AtvTimecardHistory's fields directly.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.util.Log;

import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.ui.control.Direction;
import com.briratro.redbull.android.ui.control.DirectionListener;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;

final class DateSwipeListener implements DirectionListener {
    final AtvTimecardHistory history;

    DateSwipeListener(AtvTimecardHistory history)
    {
        this.history = history;
    }

    @Override
    public final void onDirectionSelected(Direction direction)
    {
        try
        {
            if (direction == Direction.Left)
            {
                Log.d("history", "left");
                // Adding -1 moves back one day across month and year
                // boundaries.
                this.history.selectedDate.add(Calendar.DATE, -1);

                // Going left past startDate undoes the step. Example: on startDate, Left moves one
                // day earlier, before() is true, and one day is added back.
                if (this.history.selectedDate.before(this.history.startDate)) {
                    Log.d("history", "end");
                    this.history.selectedDate.add(Calendar.DATE, 1);
                }

                this.history.dateControl.setDate(this.history.selectedDate);
            }
            else if (direction == Direction.Right) {
                this.history.selectedDate.add(Calendar.DATE, 1);
                Log.d("history", "right");

                // A step that lands after the current moment is undone, so Right from today stays
                // on today.
                if (this.history.selectedDate.after(Calendar.getInstance())) {
                    Log.d("history", "today");
                    this.history.selectedDate.add(Calendar.DATE, -1);
                }

                this.history.dateControl.setDate(this.history.selectedDate);
            }

            // The reload runs for any direction value, including one that is neither Left nor
            // Right.
            this.history.timecards = TimecardActionCycle.loadEvents(this.history.getApplicationContext(), this.history.selectedDate);

            Calendar calendar = DateTimeUtils.copyCalendar(this.history.selectedDate);
            this.history.loadTimecard(calendar);

            this.history.adapter.notifyDataSetChanged();
            this.history.updateDurations();
        } catch (Exception ex) {
            AppLogger.getInstance(this.history.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);

            AppUtils.broadcastException(this.history.getApplicationContext(), AtvTimecardHistory.class.getName());
        }
    }
}
