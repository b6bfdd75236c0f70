package com.briratro.redbull.android.ui.nav;

/**
 * Easing direction of a PanelAnimation: IN starts slow, OUT ends slow, IN_OUT does both.
 */
public enum Direction {
	IN, OUT, IN_OUT
}
