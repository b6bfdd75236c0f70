/*
 * When a vehicle row is tapped, makes the tapped entry the application's shared session and closes
 * the vehicle list with RESULT_OK. A null entry leaves the list open. Exceptions, such as a failed
 * cast of the entry or the application, are logged and broadcast instead of propagating.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class VehicleItemClickListener
implements android.widget.AdapterView.OnItemClickListener {

	private final AtvVehicle activity;

	VehicleItemClickListener( AtvVehicle act ) {
		this.activity = act;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The position indexes the same vehicles list the adapter reads, so the tapped row and
			// the chosen entry match.
			EventUploader session = (EventUploader) activity.vehicles.get(position);
			if( session != null ) {
				((AppUIShareData) activity.getApplication()).setSession(session);
				activity.setResult( Activity.RESULT_OK );
				activity.finish();
			}
		} catch (Exception e) {
			AppLogger.getInstance(activity.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(activity.getApplicationContext(), this.getClass().getName());
		}
	}
}
