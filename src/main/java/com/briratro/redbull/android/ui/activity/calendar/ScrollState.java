package com.briratro.redbull.android.ui.activity.calendar;

public final class ScrollState
{

	public int selectedIndex = 0;
	/**
	 * One offset per CalendarConfig.valueKeys entry, the same length as the values array in
	 * DayInfo.
	 */
	public float[] offsets = new float[CalendarConfig.valueKeys.length];
	
}
