package com.briratro.redbull.android.ui.nav;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shared by the panel's handles; a plain tap is left to the click listener, so no event is consumed.
 */
final class PanelTouchListener implements View.OnTouchListener {

	final Panel panel;

	PanelTouchListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
