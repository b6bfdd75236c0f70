/*
 * Opens the driver information editor for the tapped row. The row's Integer code from menuItems
 * decides which driverSettings value is passed, and the same code goes into the EDIT_TYPE extra.
 * Codes 1 to 5 use request codes 101 to 105, so the activity can tell the results apart. Null
 * values are replaced by defaults before they are put in the intent.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class DriverInfoItemClickListener implements AdapterView.OnItemClickListener {
	final AtvDriverInfo activity;

	DriverInfoItemClickListener(AtvDriverInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Uses the same menuItems list as DriverInfoAdapter, so the position matches the row
			// the user saw.
			int menuItem = (Integer) activity.menuItems.get(position);

			switch (menuItem) {
				case 1:
					// carrier name
					Intent intent01 = new Intent();
					intent01.putExtra("EDIT_TYPE", 1);
					String carrierName = activity.driverSettings.getCode();
					intent01.putExtra("CARRIER_NAME",
							carrierName == null ? "" : carrierName);
					intent01.setClass(activity, AtvDriverInfoEdit.class);
					activity.startActivityForResult(intent01,
									101);
					break;
				case 2:
					// US DOT number
					Intent intent02 = new Intent();
					intent02.putExtra("EDIT_TYPE", 2);
					intent02.putExtra("USDOT_NUMBER_NAME",
							activity.driverSettings.getDescription() == null ? ""
									: activity.driverSettings.getDescription());
					intent02.setClass(activity, AtvDriverInfoEdit.class);
					activity.startActivityForResult(intent02,
							102);
					break;
				case 3:
					// ruleset
					Intent intent03 = new Intent();
					intent03.putExtra("EDIT_TYPE", 3);
					Boolean ruleSet = activity.driverSettings.getEnabled();
					// A null flag is sent as false, the same value the list labels "8 Day".
					intent03.putExtra("RULESET_NAME",
							ruleSet == null ? false : ruleSet.booleanValue());
					intent03.setClass(activity, AtvDriverInfoEdit.class);
					activity.startActivityForResult(intent03,
							103);
					break;
				case 4:
					// starting time
					Intent intent04 = new Intent();
					intent04.putExtra("EDIT_TYPE", 4);
					Integer startHour = activity.driverSettings.getMaxHours();
					Integer startMinute = activity.driverSettings
							.getMinHours();
					// The time is not zero-padded: hour 6 and minutes 5 give "6:5". The "00:00"
					// default is used when either part is null.
					String startTime = "00:00";
					if (startHour != null && startMinute != null) {
						startTime = startHour.toString() + ":"
								+ startMinute.toString();
					}
					intent04.putExtra("STARTINGTIME_NAME", startTime);
					intent04.setClass(activity, AtvDriverInfoEdit.class);
					activity.startActivityForResult(intent04,
							104);
					break;
				case 5:
					// time zone
					Intent intent05 = new Intent();
					intent05.putExtra("EDIT_TYPE", 5);
					Integer timezoneId = activity.driverSettings
							.getResetHours();
					// The two branches differ in type, so the extra is stored as a Serializable
					// holding either the String "-1" or the Integer id, and a reader must accept
					// both.
					intent05.putExtra("TIMEZONE_NAME",
							timezoneId == null ? "-1" : timezoneId);
					intent05.setClass(activity, AtvDriverInfoEdit.class);
					activity.startActivityForResult(intent05,
							105);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// An error is logged and broadcast, and no editor opens.
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(),
					getClass().getName());
		}
	}
}
