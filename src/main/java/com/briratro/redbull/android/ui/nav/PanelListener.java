package com.briratro.redbull.android.ui.nav;

/**
 * Told when the panel has finished closing or opening.
 */
public interface PanelListener {
	void onPanelClosed(Panel panel);
	void onPanelOpened(Panel panel);
}
