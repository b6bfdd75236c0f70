package com.briratro.redbull.android.ui.nav;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the content in (hidden content was made visible by prepareAnimation) or out (opening is
 * true when the content was visible) by its full size.
 */
final class PanelAnimationRunnable implements Runnable {

	final Panel panel;

	PanelAnimationRunnable(Panel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		int delta = (panel.orientationValue == Panel.VERTICAL ? panel.contentHeight : panel.contentWidth);
		if (panel.mode == 2 || panel.mode == 0) {
			delta = -delta;
		}
		int fromX = 0, toX = 0, fromY = 0, toY = 0;
		if (panel.orientationValue == Panel.VERTICAL) {
			if (panel.opening) {
				toY = delta;
			} else {
				fromY = delta;
			}
		} else {
			if (panel.opening) {
				toX = delta;
			} else {
				fromX = delta;
			}
		}
		panel.state = PanelState.ANIMATING;
		Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(panel.duration);
		animation.setAnimationListener(panel.animationListener);
		if (panel.interpolator != null) {
			animation.setInterpolator(panel.interpolator);
		}
		panel.contentView.startAnimation(animation);
	}
}
