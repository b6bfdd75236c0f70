package com.briratro.redbull.android.ui.nav;

import android.view.View;

/**
 * Toggles the panel: closes visible content, shows hidden content.
 */
final class PanelClickListener implements View.OnClickListener {

	final Panel panel;

	PanelClickListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		if (panel.prepareAnimation()) {
			panel.post(panel.animationRunnable);
		}
	}
}
