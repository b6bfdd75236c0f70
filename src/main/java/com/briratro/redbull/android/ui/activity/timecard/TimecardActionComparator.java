/*
 * Orders timecard events by start time, earliest first, by delegating to the start time's
 * compareTo; arguments that are not TimecardEvent instances make compare throw ClassCastException.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import com.briratro.redbull.android.data.timecard.TimecardEvent;

import java.util.Comparator;

/**
 * Orders timecard actions in ascending order of their start times.
 */
final class TimecardActionComparator implements Comparator {
	final AtvTimecardSummary summary;
	
	TimecardActionComparator(AtvTimecardSummary atvtsTimecardSummary)
	{
		summary = atvtsTimecardSummary;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
	
		TimecardEvent a1 = (TimecardEvent) lhs;
		TimecardEvent a2 = (TimecardEvent) rhs;
		
		return a1.getStartTime().compareTo(a2.getStartTime());
	}
}
