/*
 * On each broadcast, reloads the events for the history's selectedDate and reloads its timecard
 * from a copy of that date. It then refreshes the list adapter and recomputes durations. These are
 * the reload steps DateSwipeListener runs after a swipe, but without moving the date.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Calendar;

final class HistoryUpdateReceiver extends BroadcastReceiver
{
    final AtvTimecardHistory history;

    HistoryUpdateReceiver(AtvTimecardHistory history)
    {
        this.history = history;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        AppLogger.getInstance(context);
        AppLogger.debug("atvTimecardHistory: update history received");

        // Unlike the other handlers here, onReceive has no try block, so an exception from these
        // calls leaves the method.
        this.history.timecards = TimecardActionCycle.loadEvents(this.history.getApplicationContext(), this.history.selectedDate);

        Calendar calendar = DateTimeUtils.copyCalendar(this.history.selectedDate);
        this.history.loadTimecard(calendar);

        this.history.adapter.notifyDataSetChanged();
        this.history.updateDurations();
    }
}
