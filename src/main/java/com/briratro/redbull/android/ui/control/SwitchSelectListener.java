/*
 * Callback that SwitchClickListener calls with the side of the switch that was clicked.
 */
package com.briratro.redbull.android.ui.control;

public interface SwitchSelectListener 
{
	public void onDirectionSelected (SwitchDirection direction);
}
