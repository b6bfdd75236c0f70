/*
 * Highlights a selected date and, when that day has any events, opens the job list showing just
 * those events. Candidates are rest or on-duty/driving statuses plus pending jobs whose start
 * time, shifted to the default zone, falls within the day's start and end bounds. The filtered
 * list travels through the application object, and the intent only flags that the list was opened
 * from the calendar.
 */
package com.briratro.redbull.android.ui.activity.job;

import android.content.Intent;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.calendar.OnDateChangedListener;
import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** listener to catch date selection events and navigate to list view */
final class DateSelectOpenListListener implements OnDateChangedListener {
	final AtvJobCalendar calendar;
	
	DateSelectOpenListListener(AtvJobCalendar calendar){
		this.calendar =calendar;
	}
	
	public final void onDateChanged(Date date) {
		calendar.highlightWeekday(date);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar startDate = DateTimeUtils.startOfDayCopy(c);
		Calendar endDate = DateTimeUtils.endOfDayLocal(c);
		List<DutyStatus> restEvents = calendar.session.loadJobs();
		List<DutyStatus> tmpEvents = new ArrayList<DutyStatus>();
		/* loop through and filter events that match the date selected */
		for (DutyStatus obj : restEvents) {
			DutyStatus s = obj;
			if (s.isRestStatus() || s.isOnDutyOrDriving()) {
				// Both bounds are inclusive: a start time exactly at the day's start or its end
				// still counts as that day.
				if (!DateTimeUtils.toDefaultZone(s.getStartTime()).before(startDate) && !DateTimeUtils.toDefaultZone(s.getStartTime()).after(endDate)) {
					tmpEvents.add(s);
				}
			}
		}

		List<DutyStatus> jobs = calendar.session.getPendingJobs();
		for (DutyStatus obj : jobs) {
			DutyStatus s = obj;
			if (!DateTimeUtils.toDefaultZone(s.getStartTime()).before(startDate) && !DateTimeUtils.toDefaultZone(s.getStartTime()).after(endDate)) {
				// Pending jobs skip the status check, so every pending job on the day is kept.
				tmpEvents.add(s);
			}
		}

		/** if events exist then make a request to show the list view */
		if (tmpEvents.size() > 0) {
			((AppUIShareData) calendar.getApplication()).setEvents(tmpEvents);
			Intent intent = new Intent();
			intent.putExtra("FROM_CALENDAR", true);
			intent.setClass(calendar, AtvJobList.class);
			calendar.startActivity(intent);
		}
	}
}
