/*
 * Item-click handler for the near-vehicle list that opens AtvNearVehicleDetail for the tapped
 * vehicle. It stores the record as the list's currentVehicle and passes it as a one-element list
 * to the shared application object's setAlerts. It then starts the detail activity. Exceptions,
 * such as a position outside vehicles, are logged and broadcast.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

final class VehicleItemClickListener implements AdapterView.OnItemClickListener {
	VehicleItemClickListener(AtvNearVehicleList atv) {
		list = atv;
	}

	final AtvNearVehicleList list;

	@Override
	public final void onItemClick(AdapterView<?> adapter, View view,
			int position, long id) {
		try {
			// The position indexes vehicles directly, the same list the adapter's getItem reads.
			list.currentVehicle = ((EventRecord) list.vehicles.get(position));

			List<EventRecord> list1 = new ArrayList<EventRecord>();
			list1.add(this.list.currentVehicle);

			((AppUIShareData) list.getApplication())
					.setAlerts(list1);

			Intent intent = new Intent();
			intent.setClass(list, AtvNearVehicleDetail.class);
			list.startActivity(intent);
		} catch (Exception e1) {
			AppLogger.getInstance(list.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e1);
			AppUtils.broadcastException(list.getApplicationContext(),
					getClass().getName());
		}
	}
}
