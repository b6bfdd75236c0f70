package com.briratro.redbull.android.ui.activity.calendar;

/**
 * Intent extras of the calendar screens.
 */
public final class CalendarExtras
{

	/**
	 * A date as milliseconds since the epoch (long).
	 */
	public static final String EXTRA_EPOCH = "com.briratro.redbull.android.calendar.extra.EPOCH";

	/**
	 * The same date formatted for display (String).
	 */
	public static final String EXTRA_DATE_TEXT = "com.briratro.redbull.android.calendar.extra.DATE_TEXT";

	private CalendarExtras()
	{
	}

}
