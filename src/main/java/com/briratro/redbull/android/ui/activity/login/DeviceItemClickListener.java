/*
 * Handles a tap on the device list by storing the chosen EventUploader as the application's
 * session, setting RESULT_OK and closing the device activity. DiscoveryReceiver starts that
 * activity with request code 102, so the result goes back to the pairing screen.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final AtvDevice device;

	DeviceItemClickListener(AtvDevice deviceSelection) {
		device = deviceSelection;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		try {
			EventUploader selectSession = (EventUploader)device.devices.get(position);
			// A null entry leaves the activity open with no result set.
			if (selectSession != null) {
				((AppUIShareData) device.getApplication()).setSession(selectSession);
				device.setResult(Activity.RESULT_OK);
				device.finish();
			}
		} catch (Exception e) {
			AppLogger.getInstance(device.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(device
	                .getApplicationContext(), getClass().getName());
		}
	}
}
