/*
 * Callback that receives which CtrlDay arrow was clicked, as a Direction.
 */
package com.briratro.redbull.android.ui.control;

public interface DirectionListener {
	void onDirectionSelected(Direction dir);
}
