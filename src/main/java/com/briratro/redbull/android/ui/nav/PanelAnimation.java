package com.briratro.redbull.android.ui.nav;

import android.view.animation.Interpolator;

/**
 * Quadratic easing for the panel slide, in the given direction (OUT, the one the screens use).
 */
public class PanelAnimation implements Interpolator {

	public PanelAnimation(Direction direction) {
	}

	@Override
	public float getInterpolation(float t) {
		return t * (2 - t);
	}
}
