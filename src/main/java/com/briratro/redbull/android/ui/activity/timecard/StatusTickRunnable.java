/*
 * Ticks once a second on the status screen's handler. Each run raises pendingValue by one,
 * refreshes the dashboard and duration value when the count is 60 or more, and always updates the
 * assigned-to display. It then posts itself again for 1000 ms of uptime later.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.os.SystemClock;

final class StatusTickRunnable implements Runnable {
    final AtvTimecardStatus status;

    StatusTickRunnable(AtvTimecardStatus status)
    {
        this.status = status;
    }

    @Override
    public final void run()
    {
        AtvTimecardStatus counterOwner = this.status;
        int next = counterOwner.pendingValue + 1;
        int ticks = this.status.pendingValue = next;

        // pendingValue is not reset in this method, so the check compares against the count stored
        // on the status screen.
        if (ticks >= 60) {
            AtvTimecardStatus dashboardOwner = this.status;
            dashboardOwner.refreshDashboard();

            AtvTimecardStatus elapsedOwner = this.status;
            elapsedOwner.updateDurationValue();
        }

        AtvTimecardStatus assignedOwner = this.status;
        assignedOwner.updateAssignedTo();

        long now = SystemClock.uptimeMillis();
        AtvTimecardStatus handlerOwner = this.status;
        handlerOwner.handler.postAtTime(this, 1000L + now);
    }
}
