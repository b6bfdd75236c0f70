/*
 * Gives a CtrlStatus press feedback. Touching down widens the text's cyan shadow glow and marks
 * the change indicator as pressed.
 */
package com.briratro.redbull.android.ui.control;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class StatusTouchListener implements View.OnTouchListener 
{
	final CtrlStatus status;

	StatusTouchListener (final CtrlStatus status) 
	{
		 this.status = status;
	}

	@Override
	public final boolean onTouch (final View view, final MotionEvent event) 
	{
		// Up and cancel restore the normal 5 px glow.
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// A radius of 8 with zero offset enlarges the glow while the finger is down.
			this.status.text.setShadowLayer( 8.0F, 0.0F, 0.0F, Color.rgb(  0, 255, 255));
			status.changeIndicator.setPressed(true);
		} 
		else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) 
		{
			this.status.text.setShadowLayer(5.0F, 0.0F, 0.0F, Color.rgb (0, 255, 255));
			status.changeIndicator.setPressed(false);
		}

		// Returning false leaves the event unconsumed, so the view's own touch handling, including
		// clicks, still runs.
		return false;
	}
}
