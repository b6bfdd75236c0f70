/*
 * Forwards each calendar change to the job calendar, which updates its month view from the new
 * calendar value.
 */
package com.briratro.redbull.android.ui.activity.job;

import com.briratro.redbull.android.ui.activity.calendar.OnCalendarChangedListener;

import java.util.Calendar;

/** listener to  update the month view for the calendar. */
final class CalendarDateChangeListener implements OnCalendarChangedListener {
	final AtvJobCalendar calendar;
	
	CalendarDateChangeListener(AtvJobCalendar calendar){
		this.calendar =calendar;
	}
	
	public final void onCalendarChanged(Calendar Calendar) {
		calendar.updateMonth(Calendar);
	}
}
