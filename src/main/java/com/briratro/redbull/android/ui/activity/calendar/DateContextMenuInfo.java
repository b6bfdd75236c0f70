package com.briratro.redbull.android.ui.activity.calendar;

import android.view.ContextMenu;

import java.util.Date;

/**
 * Context menu info holding the date of a day in a {@link FlingableMonthView}.
 */
public final class DateContextMenuInfo implements ContextMenu.ContextMenuInfo
{

	/**
	 * The selected date.
	 */
	Date date;

	/**
	 * Package-private, so only classes in this package create it.
	 */
	DateContextMenuInfo(Date date)
	{
		this.date = date;
	}

}
