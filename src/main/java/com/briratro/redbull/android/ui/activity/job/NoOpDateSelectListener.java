/*
 * Date listener whose handler does nothing, so selecting a date in the calendar has no effect.
 */
package com.briratro.redbull.android.ui.activity.job;

import com.briratro.redbull.android.ui.activity.calendar.OnDateChangedListener;

import java.util.Date;

final class NoOpDateSelectListener implements OnDateChangedListener{
	final AtvJobCalendar calendar;
	
	NoOpDateSelectListener(AtvJobCalendar calendar){
		this.calendar =calendar;
	}
	
	public final void onDateChanged(Date date) {
	}
}
