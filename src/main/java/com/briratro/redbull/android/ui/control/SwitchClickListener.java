/*
 * Forwards clicks on a CtrlSwitch's left or right text to its listener as a SwitchDirection. Views
 * are matched with equals, so this listener must be set on those same text views. Other views, or
 * a missing listener, produce no callback.
 */
package com.briratro.redbull.android.ui.control;

import android.view.View;

final class SwitchClickListener implements View.OnClickListener 
{
	final CtrlSwitch switchView;

	SwitchClickListener (final CtrlSwitch switchView) 
	{	
		this.switchView = switchView;
	}

	@Override
	public final void onClick(final View view) 
	{
		if (view.equals(this.switchView.leftText)) 
		{
			if (this.switchView.listener != null) 
			{
				this.switchView.listener.onDirectionSelected(SwitchDirection.Left);
			}
		} 
		else if (view.equals(this.switchView.rightText)) 
		{
			if (this.switchView.listener != null) 
			{
				this.switchView.listener.onDirectionSelected(SwitchDirection.Right);
			}
		}
	}
}
