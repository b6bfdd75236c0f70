/*
 * Highlights the weekday of a selected date in the job calendar and does nothing more; selection
 * never opens the list.
 */
package com.briratro.redbull.android.ui.activity.job;

import com.briratro.redbull.android.ui.activity.calendar.OnDateChangedListener;

import java.util.Date;

/** listener to catch date selection events */
final class DateSelectListener implements OnDateChangedListener {
	final AtvJobCalendar calendar;
	
	DateSelectListener(AtvJobCalendar calendar){
		this.calendar =calendar;
	}
	
	public final void onDateChanged(Date date) {
		calendar.highlightWeekday(date);
	}
}
