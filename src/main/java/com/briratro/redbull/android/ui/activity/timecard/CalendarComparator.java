/*
 * Sorts Calendar objects by the instant each represents, earliest first, by delegating to
 * Calendar.compareTo; both arguments must be Calendar instances or the casts throw.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Orders calendars in ascending order.
 */
final class CalendarComparator implements Comparator 
{
	final AtvTimecardSummary summary;
	
	CalendarComparator(AtvTimecardSummary atvtsTimecardSummary)
	{
		summary = atvtsTimecardSummary;
	}

	@Override
	public int compare(Object lhs, Object rhs) 
	{
		Calendar c1 = (Calendar) lhs;
		Calendar c2 = (Calendar) rhs;
		
		return c1.compareTo(c2);
	}

}
