/*
 * Adapts the device activity's devices list to rows of the page_hos_vehicle_item layout, casting
 * each item to EventUploader. A row is reused from convertView when one is offered and inflated
 * otherwise. Its two text views show either a single number or a device id with its token,
 * depending on whether the entry has a batch id.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class DeviceAdapter extends BaseAdapter {
	final AtvDevice device;

	public DeviceAdapter(AtvDevice deviceSelection) {
		device = deviceSelection;
	}

	@Override
	public final int getCount() {
		return device.devices.size();
	}

	@Override
	public final Object getItem(int index) {
		return device.devices.get(index);
	}

	@Override
	public final long getItemId(int index) {
		// The position doubles as the id, so ids hold only as long as the list is unchanged.
		return index;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		
		View tempView = convertView;
		try {
			if (tempView == null) {
				LayoutInflater inflater = (LayoutInflater) device
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				tempView = (LinearLayout) inflater.inflate(
						com.briratro.redbull.android.R.layout.page_hos_vehicle_item,
						null);
			}

			EventUploader session = (EventUploader) device.devices.get(index);
			// With no batch id, the label shows timeoutMillis, which DiscoveryReceiver fills with
			// the box number parsed from the Bluetooth name. The registration line is blanked so
			// that a reused row keeps none of its old text.
			if (session.getBatchId() == null) {
				TextView label = (TextView) tempView
						.findViewById(com.briratro.redbull.android.R.id.page_hos_vehicle_item_label);
	
				label.setText(String.valueOf(session.getTimeoutMillis()));
	
				TextView registration = (TextView) tempView
						.findViewById(com.briratro.redbull.android.R.id.page_hos_vehicle_item_registration);
	
				registration.setText("");
				
			} else {
				TextView label = (TextView) tempView
						.findViewById(com.briratro.redbull.android.R.id.page_hos_vehicle_item_label);
	
				label.setText(session.getDeviceId());
	
				TextView registration = (TextView) tempView
						.findViewById(com.briratro.redbull.android.R.id.page_hos_vehicle_item_registration);
	
				registration.setText(session.getToken());
			}
		} catch (Exception e) {
			AppLogger.getInstance(device.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(device
	                .getApplicationContext(), getClass().getName());
		}
		return tempView;
	}
}
