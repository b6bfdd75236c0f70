/*
 * Compound control showing a timecard status text, inflated from its own layout. It uses the same
 * text and change-indicator ids as CtrlStatus and installs a TimecardStatusTouchListener built
 * with this view.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;

public class CtrlTimecardStatus extends LinearLayout {
	// ================================================================================
	// Widgets
	// ================================================================================

	TextView text;
	View changeIndicator;

	// ================================================================================
	// Creation
	// ================================================================================

	public CtrlTimecardStatus(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate layout
		LayoutInflater.from(context).inflate(R.layout.control_after8_status,
				this, true);

		// Package-private fields found by id right after the inflate call.
		text = (TextView) findViewById(R.id.control_status_text);
		changeIndicator = findViewById(R.id.control_status_change);

		// Touch listener
		setOnTouchListener(new TimecardStatusTouchListener(this));
	}

	// ================================================================================
	// Accessors
	// ================================================================================

	public final void setText(String value) {
		// Replaces only the label text.
		this.text.setText(value);
	}
}
