/*
 * List adapter that shows each vehicle in AtvNearVehicleList.vehicles as a row with id, distance,
 * unit, event type, colored status, relative time and address. When a record has coordinates but
 * no stored address, the row shows a locating text and starts an AddressLookupTask. The list's
 * searchResults set keeps this to one lookup per pending record. That task stores the address on
 * the record and notifies this adapter, so the row redraws with it. Rows come from one layout and
 * are reused through convertView.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

final class NearVehicleListAdapter extends BaseAdapter {
	private NearVehicleListAdapter(AtvNearVehicleList atv) {
		list = atv;

		// The inflater is fetched once from the activity and reused for every row.
		inflater = ((LayoutInflater) list.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	NearVehicleListAdapter(AtvNearVehicleList atv, byte unused) {
		this(atv);
	}

	final AtvNearVehicleList list;
	private LayoutInflater inflater;

	@Override
	public final int getCount() {
		// A null vehicles list, as before LoadVehiclesTask has stored one, counts as zero rows.
		if (list.vehicles != null) {
			return list.vehicles.size();
		}
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		// A position at or past the size yields null, which getView treats as no row.
		if (list.vehicles.size() > position) {
			return (EventRecord) list.vehicles.get(position);
		}
		return null;
	}

	@Override
	public final long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A null item makes the method skip the row and return null at the end.
			EventRecord vehicle = (EventRecord) list.vehicleAdapter
					.getItem(position);
			if (vehicle != null) {
				if (convertView == null) {
					// Inflated without a parent; a reused row skips this and keeps its old text
					// until each field below is set again.
					convertView = (RelativeLayout) inflater.inflate(
							R.layout.page_misc_near_vehicle_list_item, null);
				}

				TextView lable = (TextView) convertView
						.findViewById(R.id.page_near_vehicle_item_label);
				TextView distance = (TextView) convertView
						.findViewById(R.id.page_near_vehicle_item_distance);
				TextView address = (TextView) convertView
						.findViewById(R.id.page_near_vehicle_item_address);
				TextView unit = (TextView) convertView
						.findViewById(R.id.page_near_vehicle_item_unit);
				TextView driverName = (TextView) convertView
						.findViewById(R.id.page_near_vehicle_item_driver_name);
				TextView status = (TextView) convertView
						.findViewById(R.id.page_near_vehicle_item_status);
				TextView time = (TextView) convertView
						.findViewById(R.id.page_near_vehicle_item_time);

				// Distance comes from the record's odometer value, formatted by the dispatch-note
				// unit setting, the same field LoadVehiclesTask compares with kmph.
				distance.setText(AppUtils.formatDistance(list.userProfile.getDispatchNote(), vehicle.getOdometer()
						.doubleValue()));

				unit.setText(AppUtils.getDistanceUnit(list.getApplicationContext(), list.userProfile.getDispatchNote()));

				// A non-empty event type is wrapped in parentheses; null or empty clears the field
				// so a reused row shows no stale text.
				if ((vehicle.getEventType() != null) && (vehicle.getEventType().length() != 0)) {
					driverName.setText("(" + vehicle.getEventType() + ")");
				} else {
					driverName.setText("");
				}

				status.setText(vehicle.getNotes());
				// The status color is chosen from the same notes text that is shown.
				status.setTextColor(AppUtils.getStatusColor(list
						.getApplicationContext(), vehicle.getNotes()));

				time.setText(DateTimeUtils.formatRelativeDate(list
						.getApplicationContext(), vehicle.getEventTime()));

				lable.setText(vehicle.getVehicleId());

				// Three address cases: a missing coordinate shows not-available, a stored address
				// (kept in the truck-number field by AddressLookupTask) is shown as is, and
				// otherwise the row shows locating text and starts a lookup.
				if ((vehicle.getLatitude() == null) || (vehicle.getLongitude() == null)) {
					address.setText(this.list
							.getString(R.string.page_near_vehicle_add_not_available));
				} else if ((vehicle.getTruckNumber() != null) && (vehicle.getTruckNumber().length() != 0)) {
					address.setText(vehicle.getTruckNumber());
				} else {
					address.setText(this.list
							.getString(R.string.page_near_vehicle_locating));

					// start a lookup only once per pending vehicle
					if (!this.list.searchResults
							.contains(vehicle)) {
						// The record is added before the task runs, so a redraw before the lookup
						// ends does not start a second one; AddressLookupTask removes it
						// afterwards.
						list.searchResults.add(vehicle);

						List<EventRecord> items = new ArrayList<EventRecord>();
						items.add(vehicle);
						// Each lookup runs as its own task for a single record.
						new AddressLookupTask(list, (byte) 0)
								.execute(new EventRecord[] { vehicle });
					}
				}
				return convertView;
			}
		} catch (Exception e1) {
			AppLogger.getInstance(list.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e1);
			AppUtils.broadcastException(list.getApplicationContext(),
					getClass().getName());
			// On failure a blank row is still returned so the list always gets a view.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.page_misc_near_vehicle_list_item, null);
			}
			return convertView;
		}
		// Reached only when the item at this position is null.
		return null;
	}
}
