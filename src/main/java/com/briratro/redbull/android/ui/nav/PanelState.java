package com.briratro.redbull.android.ui.nav;

/**
 * States of the panel: READY between transitions, ABOUT_TO_ANIMATE until the animation starts,
 * ANIMATING while it runs, TRACKING and FLYING while the content follows a drag.
 */
enum PanelState {
	READY, ABOUT_TO_ANIMATE, ANIMATING, TRACKING, FLYING
}
