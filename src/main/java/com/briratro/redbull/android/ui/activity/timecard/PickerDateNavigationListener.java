/*
 * Moves the status picker's selected day one day back on a Left direction or one day forward on a
 * Right one and shows it in the day control. For any direction, including other values, the
 * current selectedTime is then written to the shared application data.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.control.Direction;
import com.briratro.redbull.android.ui.control.DirectionListener;

import java.util.Calendar;

/**
 * Listens for directions
 */
final class PickerDateNavigationListener implements DirectionListener {
	final AtvTimecardStatusPicker picker;
	
	PickerDateNavigationListener(AtvTimecardStatusPicker atvtscpTimecardStatusPicker)
	{
		picker = atvtscpTimecardStatusPicker;
	}

	@Override
	public final void onDirectionSelected(Direction direction) 
	{
		if (direction == Direction.Left)
		{
			// Calendar.add carries across month and year boundaries, so stepping left from the
			// first of a month gives the last day of the previous month.
			picker.selectedTime.add(Calendar.DATE, -1);
			picker.dayControl.setDate(picker.selectedTime);
		}
		else if (direction == Direction.Right)
		{
			picker.selectedTime.add(Calendar.DATE, 1);
			picker.dayControl.setDate(picker.selectedTime);
		}


		((AppUIShareData) picker.getApplication()).setDate(picker.selectedTime);
	}
}
