/*
 * Per-day totals for one cell: event and reminder counts plus one float per
 * CalendarConfig.valueKeys entry, read by key index.
 */
package com.briratro.redbull.android.ui.activity.calendar;

import java.util.Date;

public final class DayInfo
{

	private Date date;
	private int eventCount, reminderCount;
	
	private float[] values = new float[CalendarConfig.valueKeys.length];
	
	public DayInfo()
	{
	}
	
	public final float getValue( int key )
	{
		return values[key];
	}
	
	public final Date getDate()
	{
		return date;
	}
	
	/**
	 * Setting a date zeroes both counts and all values, so one instance can be reused for another
	 * day.
	 */
	public final void setDate( Date date )
	{
		this.date = date;
		
		eventCount = 0;
		reminderCount = 0;
		for ( int i = 0; i < values.length; i++ )
		{
			values[i] = 0;
		}
	}
	
	public final void incrementEventCount()
	{
		eventCount++;
	}
	
	public final void incrementReminderCount()
	{
		reminderCount++;
	}
	
	public final int getEventCount()
	{
		return eventCount;
	}
	
	public final int getReminderCount()
	{
		return reminderCount;
	}
	
}
