package com.briratro.redbull.android.ui.nav;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a panel transition: hides content that slid out, back to READY, tells the listener.
 */
final class PanelAnimationListener implements Animation.AnimationListener {

	final Panel panel;

	PanelAnimationListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (panel.opening) {
			panel.contentView.setVisibility(View.INVISIBLE);
		}
		panel.contentView.clearAnimation();
		panel.state = PanelState.READY;
		Panel.notifyListener(panel);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
