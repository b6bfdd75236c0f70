package com.briratro.redbull.android.ui.activity.calendar;

import java.util.Calendar;

/**
 * Interface definition for a callback to be invoked when the Calendar is
 * changed.
 *
 */
public interface OnCalendarChangedListener
{

	/**
	 * Called with the calendar of the current scroll position.
	 */
	public void onCalendarChanged(Calendar calendar);

}
