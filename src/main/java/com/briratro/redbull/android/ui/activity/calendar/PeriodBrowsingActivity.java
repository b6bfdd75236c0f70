package com.briratro.redbull.android.ui.activity.calendar;

import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Base of the slider screens that browse a period (a month) of dates. It gives the formats the
 * period screens label their days with, and the title setter of the action bar.
 */
public abstract class PeriodBrowsingActivity extends AtvSliderNavigation
{

	/**
	 * Short weekday name, for the column labels.
	 */
	protected final DateFormat weekdayFormat = new SimpleDateFormat("EEE");

	/**
	 * Date as handed back to a caller.
	 */
	protected final DateFormat dateFormat = DateFormat.getDateInstance();

	/**
	 * Writes the title into the action bar (needs the navigation set up by onCreate).
	 */
	protected void setTitle(String title)
	{
		setActionBarTitle(title);
	}

}
