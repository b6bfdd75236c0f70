/*
 * Compound status control: a text label and a change indicator over a background that switches
 * between a dark drawable and a light one. The constructor inflates the status layout, looks up
 * the three views and installs a StatusTouchListener built with this view. setDarkTheme sets the
 * text color and background together so they stay matched. setChangeVisible shows or fully removes
 * the indicator.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;

public class CtrlStatus extends LinearLayout {
	// ================================================================================
	// Dependencies
	// ================================================================================

	private View background;

	// ================================================================================
	// Widgets
	// ================================================================================

	TextView text;
	/**
	 * Package-private, so the text and indicator can be reached by other classes in this package,
	 * such as the touch listener built with this view.
	 */
	View changeIndicator;

	// ================================================================================
	// Creation
	// ================================================================================

	public CtrlStatus(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate layout
		LayoutInflater.from(context).inflate(R.layout.control_status, this,
				true);

		// Looked up right after inflating, from the layout just attached to this view.
		background = findViewById(R.id.control_status_bg);
		text = (TextView) findViewById(R.id.control_status_text);
		changeIndicator = findViewById(R.id.control_status_change);

		// Touch listener
		setOnTouchListener(new StatusTouchListener(this));
	}

	// ================================================================================
	// Accessors
	// ================================================================================

	public final void setStatusText(String text) {
		this.text.setText(text);
	}

	public final void setChangeVisible(boolean value) {
		// GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
		changeIndicator.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	// ================================================================================
	// Presentation
	// ================================================================================

	public final void setDarkTheme(boolean value) {
		// Each branch sets both the text color and the background drawable, so one call switches
		// the whole look in either direction.
		if (value) {
			text.setTextColor(0xFF00FFFF);
			background.setBackgroundResource(R.drawable.bg_control_status_dark);
		} else {
			text.setTextColor(0xFF339999);
			background.setBackgroundResource(R.drawable.bg_control_status_light);
		}
	}
}
