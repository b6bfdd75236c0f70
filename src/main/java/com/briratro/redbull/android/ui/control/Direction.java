/*
 * The two directions a day control's arrows can report.
 */
package com.briratro.redbull.android.ui.control;

public enum Direction {
	Left,
	Right
}
