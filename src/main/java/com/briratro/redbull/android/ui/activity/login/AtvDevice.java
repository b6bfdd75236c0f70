/*
 * Lists the drivers held by the AppUIShareData application object in a ListView. DeviceAdapter
 * feeds the list and DeviceItemClickListener handles a selection. If the list is null or empty the
 * page finishes at once and no views are bound. Errors, including a failed cast of the application
 * object, are logged and broadcast.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

/**
 * Lists the devices to choose from.
 * 
 */
public class AtvDevice extends FmAbstractActivity {

	List	devices;
	private ListView	deviceList;
	private DeviceAdapter	adapter;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * The onCreate method. Initializes class level variables.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			itemClickListener = new DeviceItemClickListener(this);
			super.onCreate(savedInstanceState);

			this.setContentView(R.layout.page_login_device);

			// finish() does not stop onCreate, so the else branch is what keeps the list setup
			// from running.
			if (((AppUIShareData) this.getApplication()).getDrivers() == null
					|| ((AppUIShareData) this.getApplication()).getDrivers().size() == 0) {

				// Error loading data
				finish();
			} else {

				devices = ((AppUIShareData) this.getApplication()).getDrivers();

				deviceList = (ListView) this.findViewById(R.id.page_login_device_listview);
				adapter = new DeviceAdapter(this);
				deviceList.setAdapter(adapter);
				deviceList.setOnItemClickListener(itemClickListener);
				// Makes the list focusable so it can be used with keys as well as touch.
				deviceList.setFocusable(true);
			}
		} catch (Exception exception) {

			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}

	}
}
