/*
 * Stores the start date picked in the shipping document form as midnight, 00:00:00.000, of that
 * day. The calendar is prepared for the zone found from the current rule's reset hours and is
 * shown in the start label in that zone.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.widget.DatePicker;

import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.Calendar;

final class ShippingDocStartDateListener
implements android.app.DatePickerDialog.OnDateSetListener {

	private final AtvShippingDocAdd activity;

	ShippingDocStartDateListener(AtvShippingDocAdd act) {
		this.activity = act;
	}

	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		RuleEntry zone = DateTimeUtils.findZoneByIdOrDefault(activity.getApplicationContext(), 
				activity.userSession.getCurrentRule().getResetHours().intValue());
		
		Calendar c = DateTimeUtils.applyZoneDstOffset(zone);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// Every time field is zeroed so the add button's after check compares the first instant of
		// this day against the end listener's 23:59:59.999.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		activity.startCalendar = c;
		activity.startDateLabel.setText(DateTimeUtils.formatNumericDateInZone(c, zone));
	}
}
