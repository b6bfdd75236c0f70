/*
 * Stores the end date picked in the shipping document form as the last millisecond of that day,
 * 23:59:59.999. The calendar is prepared for the zone found from the current rule's reset hours
 * and is shown in the end label in that zone.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.widget.DatePicker;

import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.Calendar;

final class ShippingDocEndDateListener
implements android.app.DatePickerDialog.OnDateSetListener {

	private final AtvShippingDocAdd activity;
	
	ShippingDocEndDateListener(AtvShippingDocAdd act) {
		this.activity = act;
	}

	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		RuleEntry zone = DateTimeUtils.findZoneByIdOrDefault(activity.getApplicationContext(), 
				activity.userSession.getCurrentRule().getResetHours().intValue());
		
		Calendar c = DateTimeUtils.applyZoneDstOffset(zone);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// Using the day's final instant lets a document that starts and ends on the same date span
		// the whole day, from 00:00:00.000 to 23:59:59.999.
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		activity.endCalendar = c;
		activity.endDateLabel.setText(DateTimeUtils.formatNumericDateInZone(c, zone));
	}
}
