/*
 * Closes the timecard summary activity whenever the view it listens to is clicked.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.view.View;

/**
 * Closes the summary when clicked.
 */
final class SummaryCloseListener implements View.OnClickListener {
	final AtvTimecardSummary summary;
	
	SummaryCloseListener(AtvTimecardSummary atvtsTimecardSummary)
	{
		summary = atvtsTimecardSummary;
	}

	@Override
	public final void onClick(View v) 
	{
		summary.finish();
	}
}
