/*
 * Forwards clicks on a CtrlMonth's left or right arrow to its listener as a MonthDirection. Clicks
 * on other views, or clicks made while no listener is set, produce no callback.
 */
package com.briratro.redbull.android.ui.control;

import android.view.View;

final class MonthClickListener implements View.OnClickListener 
{
	final CtrlMonth month;

	MonthClickListener (final CtrlMonth month) 
	{	
		this.month = month;
	}

	@Override
	public final void onClick (final View view) 
	{
		if (view.equals (this.month.leftArrow)) 
		{
			if (this.month.listener != null) 
			{
				this.month.listener.onDirectionSelected(MonthDirection.Left);
			}
		} 
		else if (view.equals (this.month.rightArrow)) 
		{
			if (this.month.listener != null) 
			{
				this.month.listener.onDirectionSelected(MonthDirection.Right);
			}
		}
	}
}
