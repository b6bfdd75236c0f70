/*
 * Rebuilds the job calendar's entry list when a message with the calendar's refresh code arrives;
 * any other code is ignored. Rest and on-duty or driving statuses become entries flagged true, and
 * pending jobs become entries flagged false. The sorted list is handed to the month view, which
 * gets the calendar's own list object.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.os.Handler;
import android.os.Message;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.ui.activity.calendar.CalendarEntry;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.android.util.AppUtils;

import java.util.Collections;
import java.util.List;

/*
 * rebuilds the calendar entries when a refresh message arrives
 */
final class CalendarHandler extends Handler {
	final AtvJobCalendar calendar;
	
    CalendarHandler(AtvJobCalendar calendar){
    	this.calendar =calendar;
    }
	
	public final void handleMessage(Message msg) {
		try {

			if (msg.what == calendar.refreshMessage) {
				// Clearing first makes each refresh replace the previous entries instead of
				// appending to them.
				calendar.events.clear();
				List<DutyStatus> rest = calendar.session.loadJobs();
				DutyStatus status;
				CalendarEntry item;

				/* calendar entries for rest and other totals */
				for (DutyStatus j : rest) {
					status = j;
					if (status.isRestStatus() || status.isOnDutyOrDriving()) {
						item = new CalendarEntry(status.getLogId(), status.getStartTime().getTime(), status.getSource(), true);
						calendar.events.add(item);
					}
				}

				/* calendar entries for jobs */
				List<DutyStatus> jobs = calendar.session.getPendingJobs();
				for (DutyStatus j : jobs) {
					status = (DutyStatus) j;
					item = new CalendarEntry(status.getLogId(), status.getStartTime().getTime(), status.getSource(), false);
					calendar.events.add(item);
				}

				/* sort the entries before handing them to the month view */
				Collections.sort(calendar.events);
				calendar.monthView.setEntries(calendar.events);
			}
		} catch (Exception e) {
			AppLogger.getInstance(calendar.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(calendar.getApplicationContext(), this.getClass().getName());
		}
	}
}
