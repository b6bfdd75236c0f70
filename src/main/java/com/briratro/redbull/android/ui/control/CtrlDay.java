/*
 * Compound control that shows one day as month-and-day text between a left arrow and a right
 * arrow. The constructor inflates the day layout, hands both arrows to one DayArrowClickListener
 * and starts at the current time from TimeSyncManager. Arrow clicks only report a Direction to the
 * DirectionListener. This view never moves its own date, so the shown day changes only when
 * setDate is called, and setDate also re-renders the text.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.TimeSyncManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CtrlDay extends RelativeLayout {
	// ================================================================================
	// Dependencies
	// ================================================================================

	private TextView dateText;
	private Calendar date;
	/**
	 * Package-private so DayArrowClickListener can read it. It is null until setListener is
	 * called, and while it is null arrow clicks do nothing.
	 */
	DirectionListener listener;

	// ================================================================================
	// Widgets
	// ================================================================================

	View leftArrow;
	/**
	 * Package-private because the click listener compares the clicked view against these two
	 * arrows to pick a Direction.
	 */
	View rightArrow;

	// ================================================================================
	// Event Handlers
	// ================================================================================

	private OnClickListener clickListener = new DayArrowClickListener(this);

	// ================================================================================
	// Creation
	// ================================================================================

	public CtrlDay(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate layout
		LayoutInflater.from(context).inflate(R.layout.control_day, this, true);

		// These lookups must come after the inflate call, because they find children that the call
		// has just attached to this view.
		dateText = (TextView) findViewById(R.id.control_day_date);
		leftArrow = findViewById(R.id.control_day_left);
		rightArrow = findViewById(R.id.control_day_right);

		leftArrow.setOnClickListener(clickListener);
		rightArrow.setOnClickListener(clickListener);

		// Set date to today
		date = TimeSyncManager.getInstance(context).getCurrentTime();
		// The label is set once here, so the text matches the starting date before any setter is
		// called.
		dateText.setText(formatDate(date));
	}

	// ================================================================================
	// Formatting
	// ================================================================================

	private static String formatDate(Calendar date) {
		// "MMMM d" gives the full month name and the day of month with no leading zero. A new
		// formatter is made on every call and uses the default locale.
		SimpleDateFormat fmt = new SimpleDateFormat("MMMM d");
		return fmt.format(date.getTime());
	}

	// ================================================================================
	// Accessors
	// ================================================================================

	public final Calendar getDate() {
		// Returns the stored Calendar itself, so a caller that changes it alters this control's
		// date without updating the text.
		return date;
	}

	public final void setListener(DirectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces only the label, so getDate and the visible text can disagree until setDate is
	 * called.
	 */
	public final void setDateText(String value) {
		this.dateText.setText(value);
	}

	public final void setDate(Calendar date) {
		// Stores the date and reformats the label together, which keeps the two in step.
		this.date = date;
		this.dateText.setText(formatDate(date));
	}
}
