/*
 * Holds one calendar event's id, date, title and all-day flag. Entries order by date alone, and
 * the no-argument form uses id -1, the epoch and all-day true.
 */
package com.briratro.redbull.android.ui.activity.calendar;

import java.util.Date;

public final class CalendarEntry implements Comparable
{

	public long eventId;
	public Date date;
	public String title;
	public boolean allDay;
	
	public CalendarEntry()
	{
		this(-1, new Date(0), null, true);
	}
	
	public CalendarEntry( long eventId, Date date, String title, boolean allDay )
	{
		this.eventId = eventId;
		this.date = date;
		this.title = title;
		this.allDay = allDay;
	}

	@Override
	public final int compareTo( Object other )
	{
		return date.compareTo(((CalendarEntry) other).date);
	}
	
}
