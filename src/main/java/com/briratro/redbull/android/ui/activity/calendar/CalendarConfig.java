package com.briratro.redbull.android.ui.activity.calendar;

/**
 * Settings of the month view. valueKeys names the per-day values a DayInfo carries; the job
 * calendar shows only counts, so there are none.
 */
final class CalendarConfig
{

	static final String[] valueKeys = {};

	private CalendarConfig()
	{
	}

}
