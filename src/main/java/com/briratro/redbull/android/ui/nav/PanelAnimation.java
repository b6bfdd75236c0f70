package com.briratro.redbull.android.ui.nav;

import android.view.animation.Interpolator;

/**
 * Quadratic easing for the panel slide, in the given direction.
 */
public class PanelAnimation implements Interpolator {

	private final Direction direction;

	public PanelAnimation(Direction direction) {
		this.direction = direction;
	}

	@Override
	public float getInterpolation(float t) {
		switch (direction) {
		case IN:
			return t * t;
		case OUT:
			return t * (2 - t);
		default:
			t *= 2;
			if (t < 1) {
				return 0.5f * t * t;
			}
			t -= 1;
			return 0.5f + 0.5f * t * (2 - t);
		}
	}
}
