/*
 * Date listener that only calls the job calendar's static noOp on each selection and ignores the
 * date passed in.
 */
package com.briratro.redbull.android.ui.activity.job;

import com.briratro.redbull.android.ui.activity.calendar.OnDateChangedListener;

import java.util.Date;

final class ResetCalendarDateListener implements OnDateChangedListener {
	final AtvJobCalendar calendar;
	
	ResetCalendarDateListener(AtvJobCalendar calendar){
		this.calendar =calendar;
	}
	
	public final void onDateChanged(Date arg1) {
		AtvJobCalendar.noOp();
	}
	
}
