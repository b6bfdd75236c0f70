/*
 * Callback that MonthClickListener calls with the direction of the clicked arrow.
 */
package com.briratro.redbull.android.ui.control;

public interface MonthSelectListener 
{
	public void onDirectionSelected (MonthDirection direction);
}
