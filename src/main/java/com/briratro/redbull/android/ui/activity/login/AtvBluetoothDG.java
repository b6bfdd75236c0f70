/*
 * Shows a diagnostic page for the box connection, vehicle motion and driver status. The
 * constructor builds three IntentFilters and three receivers once, so the same objects are
 * registered in onResume and unregistered in onPause. onCreate binds the views and creates the
 * static DiagnosticHandler. onResume sends it messages 0, 1 and 2. The pending queue count is read
 * once in onCreate from SvcSyncHosData.stopSync().
 */
package com.briratro.redbull.android.ui.activity.login;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.AssignmentDatabase;
import com.briratro.redbull.android.data.HosDataListener;
import com.briratro.redbull.android.data.JobDatabase;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Diagnostic page showing the box connection, vehicle and driver status.
 * 
 */
public class AtvBluetoothDG extends AtvSliderNavigation {

	private TextView								pendingQueueView;
	/**
	 * Static, so it holds one handler shared by all instances; each onCreate replaces it with one
	 * tied to the newest page.
	 */
	static DiagnosticHandler				handler	= null;
	AssignmentDatabase						hosData	= null;
	/**
	 * Typed as JobDatabase, and onCreate fills it with the StatusMachine instance for the
	 * application context.
	 */
	JobDatabase									boxConnector = null;
	TextView										bluetoothTextView;
	private IntentFilter					stateFilter;
	private IntentFilter					vehicleStatusFilter;
	private IntentFilter					driverStatusFilter;

	TextView										boxStateView;
	TextView										vehicleStatusView;
	TextView										driverStatusView;
	private final BroadcastReceiver		boxStateReceiver;
	private final BroadcastReceiver		vehicleStatusReceiver;
	private final BroadcastReceiver		driverStatusReceiver;
	HosDataListener								listener;

	public AtvBluetoothDG() {
		stateFilter = new IntentFilter("com.briratro.redbull.android.data.BoxConnector.State");
		vehicleStatusFilter = new IntentFilter("com.briratro.redbull.android.data.StatusMachine.VehicleStatus");
		driverStatusFilter = new IntentFilter("com.briratro.redbull.android.data.StatusMachine.DriverStatus");
		boxStateReceiver = new ConnectionStateReceiver(this);
		vehicleStatusReceiver = new MotionStateReceiver(this);
		driverStatusReceiver = new StatusReceiver(this);
		listener = new DataUpdateListener(this);
	}

	@Override
	protected final Class getActivityClass() {
		return getClass();
	}

	/**
	 * The onCreate method. Initializes class level variables.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			
			this.setContentView(R.layout.page_login_bluetooth_dg);
			super.onCreate(savedInstanceState);
			// Set title in navigator bar
			this.setActionBarTitle("Diagnostic");

			handler = new DiagnosticHandler(this);
			hosData = AppState.getAssignmentDatabase();
			boxConnector = StatusMachine.getInstance(this.getApplicationContext());
			pendingQueueView = (TextView) this.findViewById(R.id.page_login_bluetooth_dg_pending_queue);
			boxStateView = (TextView) this.findViewById(R.id.page_login_bluetooth_dg_box_state);
			vehicleStatusView = (TextView) this.findViewById(R.id.page_login_bluetooth_dg_vehicle_status);
			driverStatusView = (TextView) this.findViewById(R.id.page_login_bluetooth_dg_driver_status);
			bluetoothTextView = (TextView) this.findViewById(R.id.page_login_bluetooth_text);
			// Lets the text view scroll its own content when it is longer than the view.
			bluetoothTextView.setMovementMethod(new ScrollingMovementMethod());
			((Button) this.findViewById(R.id.page_login_bluetooth_hos)).setOnClickListener(new ConnectClickListener(this));
	
			// The count comes from the return value of stopSync and is not refreshed in onResume.
			String dataInQueue = String.valueOf(SvcSyncHosData.stopSync());
			pendingQueueView.setText(getString(R.string.page_diagnostic_status_pending_queue) + " " + dataInQueue);
		} catch (Exception exception) {

			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}

	}

	@Override
	protected void onPause() {

		try {
			super.onPause();
			// Each receiver here must match one registered in onResume. Unregistering one that is
			// not registered throws IllegalArgumentException, which the catch below logs and
			// broadcasts.
			this.unregisterReceiver(boxStateReceiver);
			this.unregisterReceiver(vehicleStatusReceiver);
			this.unregisterReceiver(driverStatusReceiver);
		} catch (Exception exception) {

			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	/**
	 * Generic override for resume
	 */
	@Override
	protected void onResume() {

		try {
			super.onResume();
			this.registerReceiver(boxStateReceiver, stateFilter);
			this.registerReceiver(vehicleStatusReceiver, vehicleStatusFilter);
			this.registerReceiver(driverStatusReceiver, driverStatusFilter);
			// refresh connection, motion and status displays
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(2);
		} catch (Exception exception) {

			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", exception);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

}
