/*
 * Compound control that shows a month and year between left and right arrows. It reuses the day
 * control's layout and ids. The constructor wires both arrows to a MonthClickListener built with
 * this view and starts at the current time from TimeSyncManager. The MonthSelectListener is stored
 * through setListener. setDate is the only way to change the shown month, and it reformats the
 * label in the same call. No getter exposes the stored date.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.TimeSyncManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CtrlMonth extends LinearLayout {
	// ================================================================================
	// Dependencies
	// ================================================================================

	private TextView dateText;
	private Calendar date;
	/**
	 * Package-private and null until setListener is called.
	 */
	MonthSelectListener listener;

	// ================================================================================
	// Widgets
	// ================================================================================

	View leftArrow;
	/**
	 * Package-private, so the arrow views can be reached by other classes in this package, such as
	 * the click handler built with this view.
	 */
	View rightArrow;

	// ================================================================================
	// Event Handlers
	// ================================================================================

	private OnClickListener clickListener = new MonthClickListener(this);

	// ================================================================================
	// Creation
	// ================================================================================

	public CtrlMonth(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate layout
		LayoutInflater.from(context).inflate(R.layout.control_day, this, true);

		// The ids come from the day layout, so this control has the same arrow and text views as
		// CtrlDay.
		dateText = (TextView) findViewById(R.id.control_day_date);
		leftArrow = findViewById(R.id.control_day_left);
		rightArrow = findViewById(R.id.control_day_right);

		leftArrow.setOnClickListener(clickListener);
		rightArrow.setOnClickListener(clickListener);

		// Set date to today
		date = TimeSyncManager.getInstance(context).getCurrentTime();
		// Sets the label once at construction so it matches the starting date.
		dateText.setText(formatDate(date));
	}

	// ================================================================================
	// Formatting
	// ================================================================================

	private static String formatDate(Calendar date) {
		// "MMMM yyyy" gives the full month name followed by the four-digit year. A new formatter
		// is made on each call and uses the default locale.
		SimpleDateFormat fmt = new SimpleDateFormat("MMMM yyyy");
		return fmt.format(date.getTime());
	}

	// ================================================================================
	// Accessors
	// ================================================================================

    public final void setListener(MonthSelectListener listener) {
        this.listener = listener;
    }

    public final void setDate(Calendar date) {
        // Stores the reference the caller passes and updates the label at the same time, so the
        // text always reflects the last date given here.
        this.date = date;
        this.dateText.setText(formatDate(date));
    }
}
