package com.briratro.redbull.android.ui.activity.calendar;

import java.util.Date;

/**
 * Interface definition for a callback to be invoked when the date is changed.
 * 
 */
public interface OnDateChangedListener
{

	/**
	 * Called with the date at the current scroll position.
	 */
	public void onDateChanged( Date date );

}
