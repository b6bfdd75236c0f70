/*
 * Fills each row of the driver information list from the activity's menuItems and driverSettings.
 * Each position holds an Integer code from 1 to 5 that picks a title string and a value from one
 * driverSettings getter, with null values shown as an empty string. Rows are reused through
 * convertView, so each numbered case sets both the title and the value. Contents are read live
 * from the activity, so changes appear on the next notifyDataSetChanged.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

final class DriverInfoAdapter extends BaseAdapter {
	final AtvDriverInfo activity;

	public DriverInfoAdapter(AtvDriverInfo activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A recycled row is kept as it is; the switch below overwrites its title and value
			// text.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = (RelativeLayout) inflater.inflate(
						R.layout.page_driver_info_item, null);
			}

			int menuItem;
			// menuItems must hold Integer values; anything else throws here, and the catch below
			// returns the row unchanged.
			menuItem = (Integer)activity.menuItems.get(position);

			switch (menuItem) {
				case 1:
					// carrier name
					((TextView) convertView
							.findViewById(R.id.page_driver_info_item_title))
							.setText(activity
									.getString(R.string.page_driver_info_carrier_name));
					String carrierName = activity.driverSettings.getCode();
					((TextView) convertView
							.findViewById(R.id.page_driver_info_item_value))
							.setText(carrierName == null ? ""
									: carrierName);
					break;
				case 2:
					// US DOT number
					((TextView) convertView
							.findViewById(R.id.page_driver_info_item_title))
							.setText(activity
									.getString(R.string.page_driver_info_us_dot_numer));

					((TextView) convertView
							.findViewById(R.id.page_driver_info_item_value))
							.setText(activity.driverSettings.getDescription() == null ? ""
									: activity.driverSettings.getDescription().toString());
					break;
				case 3:
					// ruleset
					((TextView) convertView
							.findViewById(R.id.page_driver_info_item_title))
							.setText(activity
									.getString(R.string.page_driver_info_rule_set));

					// Maps the flag to a label: true gives "7 Day", false gives "8 Day", and null
					// leaves the value empty.
					Boolean isSevenDaysRuleSet = activity.driverSettings
							.getEnabled();
					String ruleSet = "";
					if (isSevenDaysRuleSet != null) {
						if (isSevenDaysRuleSet) {
							ruleSet = "7 Day";
						} else {
							ruleSet = "8 Day";
						}
					}
					((TextView) convertView
							.findViewById(R.id.page_driver_info_item_value))
							.setText(ruleSet);
					break;
				case 4:
					// starting time
					((TextView) convertView
							.findViewById(R.id.page_driver_info_item_title))
							.setText(activity
									.getString(R.string.page_driver_info_starting_time));
					// The time comes from getMaxHours as the hour of day and getMinHours as the
					// minutes; if either is null, the value is blanked.
					if (activity.driverSettings.getMaxHours() != null
							&& activity.driverSettings.getMinHours() != null) {
						TextView valueField = (TextView) convertView
								.findViewById(R.id.page_driver_info_item_value);
						int hour = activity.driverSettings.getMaxHours();
						int minutes = activity.driverSettings.getMinHours();

						// Uses today's date with the given hour and minute; only the time part is
						// formatted, so hour 6 and minutes 30 show as "6:30 AM".
						Calendar now = Calendar.getInstance();
						now.set(Calendar.HOUR_OF_DAY, hour);
						now.set(Calendar.MINUTE, minutes);

						DateFormat formatter = DateFormat
								.getTimeInstance(DateFormat.SHORT, Locale.US);
						// Uses the device's default zone, the same one Calendar.getInstance used,
						// so the hour is shown without shifting.
						formatter.setTimeZone(TimeZone.getDefault());
						valueField.setText(formatter.format(now.getTime()));
					} else {
						((TextView) convertView
								.findViewById(R.id.page_driver_info_item_value))
								.setText("");
					}
					break;
				case 5:
					// time zone
					((TextView) convertView
							.findViewById(R.id.page_driver_info_item_title))
							.setText(activity
									.getString(R.string.page_driver_info_time_zone));
					// The getResetHours value is used as a zone id: findZoneByIdOrDefault resolves
					// it and getTimeZoneLabel turns it into display text.
					if (activity.driverSettings.getResetHours() == null) {
						((TextView) convertView
								.findViewById(R.id.page_driver_info_item_value))
								.setText("");
					} else {
						((TextView) convertView
								.findViewById(R.id.page_driver_info_item_value))
								.setText(DateTimeUtils
										.getTimeZoneLabel(
												activity.getApplicationContext(),
												DateTimeUtils
														.findZoneByIdOrDefault(
																activity.getApplicationContext(),
																activity.driverSettings
																		.getResetHours().intValue())));
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// On any exception the row is returned as far as it was filled, and the error is
			// logged and broadcast.
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(),
					getClass().getName());
		}
		return convertView;
	}
}
