package com.briratro.redbull.android.ui.nav;

/**
 * Easing direction of a PanelAnimation: OUT ends slow.
 */
public enum Direction {
	OUT
}
