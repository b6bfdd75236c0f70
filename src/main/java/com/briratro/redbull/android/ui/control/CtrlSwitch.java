/*
 * Two-option switch made of a left text view and a right text view. The constructor inflates the
 * switch layout and attaches one shared SwitchClickListener, built with this view, to both sides.
 * The SwitchSelectListener is stored through setListener. The remaining setters change the text or
 * the enabled state of each side independently.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;

public class CtrlSwitch extends LinearLayout {
	// ================================================================================
	// Dependencies
	// ================================================================================

	SwitchSelectListener listener;

	// ================================================================================
	// Widgets
	// ================================================================================

	TextView leftText;
	/**
	 * Package-private, so both text views can be reached by other classes in this package, such as
	 * the click handler built with this view.
	 */
	TextView rightText;

	// ================================================================================
	// Event Handlers
	// ================================================================================

	private OnClickListener clickListener = new SwitchClickListener(this);

	// ================================================================================
	// Creation
	// ================================================================================

	public CtrlSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate layout
		LayoutInflater.from(context).inflate(R.layout.control_switch, this,
				true);

		leftText = (TextView) findViewById(R.id.control_switch_left);
		rightText = (TextView) findViewById(R.id.control_switch_right);

		// Both sides share one listener instance, which receives the clicked view.
		leftText.setOnClickListener(clickListener);
		rightText.setOnClickListener(clickListener);
	}

	// ================================================================================
	// Accessors
	// ================================================================================

	public final void setListener(SwitchSelectListener listener) {
		// Null until set. The field is package-private, so classes in this package can read it.
		this.listener = listener;
	}

	public final void setLeftText(String value) {
		this.leftText.setText(value);
	}

	public final void setLeftEnabled(boolean value) {
		// A disabled TextView does not deliver clicks, so disabling a side stops it reaching the
		// shared click listener.
		this.leftText.setEnabled(value);
	}

	public final void setRightText(String value) {
		this.rightText.setText(value);
	}

	public final void setRightEnabled(boolean value) {
		// Works independently of setLeftEnabled, so both sides can be disabled at the same time.
		this.rightText.setEnabled(value);
	}
}
