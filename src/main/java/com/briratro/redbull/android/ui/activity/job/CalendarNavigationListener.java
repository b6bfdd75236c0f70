/*
 * Moves the month view one month left or right on a swipe, then syncs the month header to the
 * calendar the view now shows.
 */
package com.briratro.redbull.android.ui.activity.job;

import com.briratro.redbull.android.ui.control.MonthDirection;
import com.briratro.redbull.android.ui.control.MonthSelectListener;

/** listener to catch swipes to navigate the calendar */
final class CalendarNavigationListener implements MonthSelectListener {
	final AtvJobCalendar calendar;
	
	CalendarNavigationListener(AtvJobCalendar calendar){
		this.calendar =calendar;
	}
	
			public final void onDirectionSelected(MonthDirection direction) {
				if (direction == MonthDirection.Left) {
					calendar.monthView.moveLeft();
				} else if (direction == MonthDirection.Right) {
					calendar.monthView.moveRight();
				}

				// Runs for every direction, so any other direction value leaves the view in place
				// and still resyncs the header.
				calendar.monthController.setDate(calendar.monthView.getDisplayedCalendar());
			}
		}
