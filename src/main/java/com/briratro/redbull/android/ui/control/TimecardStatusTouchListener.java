/*
 * Gives a CtrlTimecardStatus press feedback. Touching down widens the text's cyan shadow glow to
 * radius 8 and marks the change indicator as pressed.
 */
package com.briratro.redbull.android.ui.control;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class TimecardStatusTouchListener implements View.OnTouchListener {
	final CtrlTimecardStatus status;

	TimecardStatusTouchListener(final CtrlTimecardStatus status) {

		this.status = status;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {

		// Up and cancel restore the 5 px glow.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.status.text.setShadowLayer(8f, 0, 0,
					Color.rgb(0, 255, 255));
			this.status.changeIndicator
					.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			this.status.text.setShadowLayer(5f, 0, 0,
					Color.rgb(0, 255, 255));
			this.status.changeIndicator
					.setPressed(false);
		}
		// Returning false lets the view's own touch and click handling still receive the event.
		return false;
	}
}
