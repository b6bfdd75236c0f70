/*
 * Runs the driver's home screen and the search for the Bluetooth box the driver is assigned to.
 * onCreate binds the views, installs a DashboardHandler as the static messageHandler and enables
 * SvcHosDashboardUpdate. When no vehicle summary exists outside simulation mode, it starts a
 * discovery; AssignedBoxScanReceiver collects the results in foundDevices, keeps a matched box in
 * statusEntry and connects it through connectToBox, and onBoxConnected then makes that box the
 * vehicle. A status change takes two steps: request 101 returns the chosen status, request 102 the
 * optional remark, and then StatusChangeTask applies it. Six receivers live only between onResume
 * and onPause.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.service.SvcBluetoothConnect;
import com.briratro.redbull.android.service.SvcHosDashboardUpdate;
import com.briratro.redbull.android.service.SvcStatus;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.CtrlStatus;
import com.briratro.redbull.android.ui.control.PieChartView;
import com.briratro.redbull.android.ui.control.PieSlice;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Home screen of an HOS driver: duty status, hours used or left with their pies, the GPS, ECM and
 * Bluetooth lights, the network icon and the connected vehicle. The views are only changed through
 * messageHandler (codes 0 status, 1 lights, 2 hours, 3 network, 4 connection area).
 */
public class AtvHosDashboard extends AtvSliderNavigation {
	/**
	 * True while the dashboard is in front; StatusMachine starts it otherwise.
	 */
	public static boolean visible = false;
	/**
	 * Passed to setDarkTheme here and on the co-driver screen.
	 */
	static boolean lightTheme = false;
	static boolean showRemaining = false;
	/**
	 * Static: onCreate replaces it with the handler of the newest dashboard.
	 * AssignedBoxScanReceiver also posts code 4 to it directly.
	 */
	static Handler messageHandler = null;

	DataManager session;
	DriverSession logbook;

	CtrlStatus statusChangeControl;
	View networkView;
	ImageView driverBackground;
	View gpsLight;
	View ecmLight;
	View bluetoothLight;
	View gpsIcon;
	View ecmIcon;
	View bluetoothIcon;
	TextView driveTimeAbove;
	TextView driveTimeValue;
	TextView onDutyAbove;
	TextView onDutyValue;
	TextView weekTimeAbove;
	TextView weekTimeValue;
	TextView driverNameText;
	TextView connectedToText;
	TextView connectedVehicleText;
	private LinearLayout driveTimePieLayout;
	private LinearLayout onDutyPieLayout;
	private View connectButton;
	private View coDriverButton;

	// status change: remark and reset marker handed to StatusMachine.changeStatus
	String remarkText = "";
	int resetCount = 0;
	/**
	 * -1 means no status is waiting. Otherwise it holds the status picked in request 101 until the
	 * remark screen (102) returns.
	 */
	private int pendingStatus = -1;

	// Bluetooth search for the assigned box
	BluetoothAdapter bluetoothAdapter;
	/**
	 * Maps the box id parsed from a device name to its BluetoothDevice. It is a raw Hashtable
	 * whose keys are boxed Long ids, so an Integer key would not match.
	 */
	Hashtable foundDevices = new Hashtable();
	/**
	 * True whenever no search is running, including before the first search. startBluetooth clears
	 * it and finishSearch sets it. The scan receiver skips result handling while it is true, so
	 * only the first DISCOVERY_FINISHED of a search is acted on.
	 */
	boolean searchFinished = true;
	/**
	 * Set by the scan receiver when a found id matches the logbook's box, with the id stored in
	 * its timeout field. onBoxConnected consumes it and sets it back to null.
	 */
	EventUploader statusEntry;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, so
	 * retryDiscovery runs on that thread.
	 */
	Handler delayHandler = new Handler();
	/**
	 * The scan receiver posts it 120000 ms ahead in do-not-disturb mode, and stopDiscovery removes
	 * it.
	 */
	Runnable retryDiscovery = new DashboardRefreshRunnable(this);

	private final BroadcastReceiver resetReceiver = new DashboardResetReceiver(this);
	private final BroadcastReceiver refreshReceiver = new DashboardRefreshReceiver(this);
	private final BroadcastReceiver hoursReceiver = new DashboardHoursReceiver(this);
	private final BroadcastReceiver syncReceiver = new DashboardSyncReceiver(this);
	private final BroadcastReceiver connectReceiver = new DashboardConnectReceiver(this);
	private final BroadcastReceiver connectedReceiver = new DashboardBoxConnectedReceiver(this);
	/**
	 * Not covered by receiversRegistered: it stays registered across onPause while a search runs,
	 * until finishSearch removes it.
	 */
	private final BroadcastReceiver scanReceiver = new AssignedBoxScanReceiver(this);
	private boolean receiversRegistered = false;

	private View.OnClickListener statusClickListener = new DashboardStatusCodeClickListener(this);
	private View.OnClickListener connectClickListener = new DashboardConnectClickListener(this);
	private View.OnClickListener coDriverClickListener = new DashboardCoDriverClickListener(this);

	@Override
	protected final Class getActivityClass() {
		return this.getClass();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			this.setContentView(R.layout.page_hos_dashboard);

			// Sliding Navigation & Action Bar Setup
			super.onCreate(savedInstanceState);
			super.setActionBarTitle(this.getString(R.string.page_hos_dashboard_title));

			this.session = DataManager.getInstance(getApplicationContext());
			this.logbook = this.session.getCurrentDriver();
			// Without a driver the login screen is opened.
			if (this.logbook == null) {
				// The login screen replaces this one. Because onCreate returns before
				// messageHandler is set, any earlier handler stays in place, and onResume
				// registers no receivers since logbook is null.
				Intent intent = new Intent(this, AtvLogin.class);
				this.startActivity(intent);
				this.finish();
				return;
			}

			messageHandler = new DashboardHandler(this);

			this.statusChangeControl = (CtrlStatus) findViewById(R.id.page_hos_dashboard_status);
			this.statusChangeControl.setOnClickListener(this.statusClickListener);
			this.statusChangeControl.setDarkTheme(lightTheme);
			this.statusChangeControl.setChangeVisible(true);
			this.networkView = findViewById(R.id.page_hos_dashboard_network);
			this.driverBackground = (ImageView) findViewById(R.id.page_hos_dashboard_driver_background);
			this.gpsLight = findViewById(R.id.page_hos_dashboard_gps_light);
			this.ecmLight = findViewById(R.id.page_hos_dashboard_ecm_light);
			this.bluetoothLight = findViewById(R.id.page_hos_dashboard_bluetooth_light);
			this.gpsIcon = findViewById(R.id.page_hos_dashboard_gps_icon);
			this.ecmIcon = findViewById(R.id.page_hos_dashboard_ecm_icon);
			this.bluetoothIcon = findViewById(R.id.page_hos_dashboard_bluetooth_icon);
			this.driveTimeAbove = (TextView) findViewById(R.id.page_hos_dashboard_drive_time_above);
			this.driveTimeValue = (TextView) findViewById(R.id.page_hos_dashboard_drive_time_value);
			this.onDutyAbove = (TextView) findViewById(R.id.page_hos_dashboard_on_duty_above);
			this.onDutyValue = (TextView) findViewById(R.id.page_hos_dashboard_on_duty_value);
			this.weekTimeAbove = (TextView) findViewById(R.id.page_hos_dashboard_week_time_above);
			this.weekTimeValue = (TextView) findViewById(R.id.page_hos_dashboard_week_time_value);
			this.driveTimePieLayout = (LinearLayout) findViewById(R.id.page_hos_dashboard_drive_time_pie);
			this.onDutyPieLayout = (LinearLayout) findViewById(R.id.page_hos_dashboard_on_duty_pie);
			this.driverNameText = (TextView) findViewById(R.id.page_hos_dashboard_driver_name);
			this.connectedToText = (TextView) findViewById(R.id.page_hos_dashboard_connected_to);
			this.connectedVehicleText = (TextView) findViewById(R.id.page_hos_dashboard_connected_vehicle);
			this.connectButton = findViewById(R.id.page_hos_dashboard_connect);
			this.connectButton.setOnClickListener(this.connectClickListener);
			this.coDriverButton = findViewById(R.id.page_hos_dashboard_co_driver);
			this.coDriverButton.setOnClickListener(this.coDriverClickListener);

			this.driverNameText.setText(this.logbook.getDeviceId());

			// The clock tick of SvcHosDashboardUpdate and the HOS warnings run while the
			// application is enabled.
			((AppUIShareData) this.getApplication()).setEnabled(true);
			SvcHosDashboardUpdate.enableDashboard();
			this.startService(new Intent(this, SvcHosDashboardUpdate.class));

			// No vehicle yet: look for the box the driver is assigned to, or show "not connected".
			if (this.session.getHosSummary() == null && !this.logbook.isSimulationMode()) {
				// The status note holds the assigned box id as decimal text. The scan receiver
				// compares it with the id parsed from each device name.
				String boxId = this.logbook.getCurrentStatusNote();
				// Null, empty or "0" means no box is assigned. For example, "0" skips the search,
				// while "42" starts a discovery that a device named GENX_42 would match.
				if (boxId != null && boxId.length() > 0 && !boxId.equals("0")) {
					this.startBluetooth();
				} else {
					// The same call the scan receiver makes when no box is found; onBoxConnected
					// sets it back to false.
					this.session.setActive(true);
				}
			}
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the try, so it stays true even if registering the receivers fails.
		visible = true;
		try {
			// logbook is null only after onCreate has redirected to login. In that case no
			// receivers are registered and only the refresh is posted.
			if (!this.receiversRegistered && this.logbook != null) {
				registerReceiver(this.resetReceiver, new IntentFilter("com.briratro.redbull.android.data.StatusMachine.DriverStatus"));
				registerReceiver(this.refreshReceiver, new IntentFilter("com.briratro.redbull.android.data.StatusMachine.Hardware"));
				registerReceiver(this.hoursReceiver, new IntentFilter("com.briratro.redbull.android.data.StatusMachine.DriveTime"));
				registerReceiver(this.syncReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
				registerReceiver(this.connectReceiver, new IntentFilter("com.briratro.redbull.android.data.StatusMachine.VehicleStatus"));
				registerReceiver(this.connectedReceiver, new IntentFilter("com.briratro.redbull.android.data.BoxConnector.State.Success"));
				this.receiversRegistered = true;
			}
			this.refreshDashboard();
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
		// scanReceiver is not unregistered here, so a running search keeps collecting devices
		// while the screen is paused; onDestroy stops it.
		if (this.receiversRegistered) {
			unregisterReceiver(this.resetReceiver);
			unregisterReceiver(this.refreshReceiver);
			unregisterReceiver(this.hoursReceiver);
			unregisterReceiver(this.syncReceiver);
			unregisterReceiver(this.connectReceiver);
			unregisterReceiver(this.connectedReceiver);
			this.receiversRegistered = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes a pending retry and unregisters the scan receiver, so nothing is posted again
		// for a destroyed screen.
		this.stopDiscovery();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 101) {
				// Status picked: a remark may be added (or skipped) before the change is made.
				if (resultCode == RESULT_OK && data != null) {
					this.pendingStatus = data.getIntExtra(AtvHosStatusCode.EXTRA_STATUS_CODE, -1);
					Intent intent = new Intent(this, AtvHosRemark.class);
					intent.putExtra(AtvHosRemark.EXTRA_REMARK, "");
					intent.putExtra(AtvHosRemark.EXTRA_DIALOG_TITLE,
							AppUtils.getDriverStatusText(getApplicationContext(), this.pendingStatus));
					this.startActivityForResult(intent, 102);
				}
			} else if (requestCode == 102) {
				// Saved remark or skipped: the status changes either way.
				if (this.pendingStatus != -1) {
					// A cancelled remark screen still applies the change. For example, picking a
					// status and then backing out of the remark runs StatusChangeTask with an
					// empty remarkText.
					this.remarkText = "";
					if (resultCode == RESULT_OK && data != null
							&& data.getStringExtra(AtvHosRemark.EXTRA_REMARK) != null) {
						this.remarkText = data.getStringExtra(AtvHosRemark.EXTRA_REMARK);
					}
					new StatusChangeTask(this, (byte) 0).execute(new Integer[]{Integer.valueOf(this.pendingStatus)});
					// Reset after the task starts, so a later 102 result without a new pick does
					// nothing.
					this.pendingStatus = -1;
				}
			} else if (requestCode == 100) {
				// Back from the vehicle initialisation: redraw everything.
				this.refreshDashboard();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	/**
	 * Only posts to messageHandler, so it may be called from any thread.
	 */
	final void refreshDashboard() {
		// The five codes are queued in ascending order and handled one by one on the handler's
		// thread. With no handler set, nothing is redrawn.
		if (messageHandler != null) {
			for (int code = 0; code <= 4; code++) {
				messageHandler.sendEmptyMessage(code);
			}
		}
	}

	/**
	 * Redraws the one dashboard part (handler code) the row stands for.
	 */
	final void requestLocation(int row) {
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(row);
		}
	}

	final void updateDriveTimePie() {
		// drive used against drive left
		drawPie(this, this.driveTimePieLayout, this.logbook.getDrivingRemaining(), this.logbook.getOnDutyRemaining());
	}

	final void updateOnDutyPie() {
		// on duty used against the duty window left
		drawPie(this, this.onDutyPieLayout, this.logbook.getShiftRemaining(), this.logbook.getBreakRemaining());
	}

	/**
	 * Builds two slices, used and then left, from minute counts. Negative counts are treated as
	 * zero, and when the total is zero the left slice fills the whole pie. For example, 120 used
	 * and 360 left give a total of 480 and fractions 0.25 and 0.75; -30 and 60 give 0 and 1.
	 */
	static void drawPie(Activity screen, LinearLayout layout, int usedMinutes, int leftMinutes) {
		List slices = new ArrayList();
		int total = Math.max(usedMinutes, 0) + Math.max(leftMinutes, 0);
		PieSlice used = new PieSlice();
		used.fraction = total == 0 ? 0f : Math.max(usedMinutes, 0) / (float) total;
		used.color = 0xFFFF9900;
		slices.add(used);
		PieSlice left = new PieSlice();
		left.fraction = total == 0 ? 1f : Math.max(leftMinutes, 0) / (float) total;
		left.color = 0xFF33CC33;
		slices.add(left);
		// Clearing the layout first makes each redraw replace the chart rather than add a second
		// one.
		layout.removeAllViews();
		layout.addView(new PieChartView(screen, slices), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Starts a Bluetooth search for the assigned box; AssignedBoxScanReceiver takes the results.
	 */
	final void startBluetooth() {
		try {
			this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// With no adapter or with Bluetooth off, the session is marked as having no box and
			// the connection area is redrawn, without any search.
			if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
				this.session.setActive(true);
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(4);
				}
				return;
			}
			try {
				// Drops a registration left over from an earlier search. unregisterReceiver throws
				// IllegalArgumentException when the receiver is not registered, and that exception
				// is ignored.
				unregisterReceiver(this.scanReceiver);
			} catch (IllegalArgumentException e) {
			}
			// Each action gets its own filter on the same receiver, and the single
			// unregisterReceiver in finishSearch removes all three.
			registerReceiver(this.scanReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
			registerReceiver(this.scanReceiver, new IntentFilter("android.bluetooth.device.action.NAME_CHANGED"));
			registerReceiver(this.scanReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
			if (this.bluetoothAdapter.isDiscovering()) {
				this.bluetoothAdapter.cancelDiscovery();
			}
			// The map is emptied and the flag cleared before discovery starts, because the
			// receiver adds each match to this map and ignores the finish event while the flag is
			// true.
			this.foundDevices.clear();
			this.searchFinished = false;
			this.bluetoothAdapter.startDiscovery();
		} catch (Exception e) {
			// Failures are only logged: no setActive call or handler message follows, so the
			// connection area keeps its state.
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
		}
	}

	final void stopDiscovery() {
		// Removing the pending retry first matters when the scan receiver calls this and then
		// posts the retry again: only the newly posted retry stays queued.
		this.delayHandler.removeCallbacks(this.retryDiscovery);
		finishSearch(this);
		try {
			if (this.bluetoothAdapter != null && this.bluetoothAdapter.isDiscovering()) {
				this.bluetoothAdapter.cancelDiscovery();
			}
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
		}
	}

	/**
	 * The search is over: no more results are taken.
	 */
	static void finishSearch(AtvHosDashboard dashboard) {
		dashboard.searchFinished = true;
		// This can run twice for one search, from the scan receiver and again from stopDiscovery.
		// The second unregisterReceiver throws IllegalArgumentException, which is ignored.
		try {
			dashboard.unregisterReceiver(dashboard.scanReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Connects to the assigned box that the search found.
	 */
	static void connectToBox(AtvHosDashboard dashboard, BluetoothDevice device) {
		// The device is stored in the shared database object first, and then SvcBluetoothConnect
		// is started.
		AppState.getDatabase().setDevice(device);
		dashboard.startService(new Intent(dashboard, SvcBluetoothConnect.class));
	}

	/**
	 * The box link is up: it becomes the connected vehicle and its readings are polled.
	 */
	static void onBoxConnected(AtvHosDashboard dashboard) {
		// Acts only when a search has matched a box; without statusEntry the call changes nothing.
		if (dashboard.statusEntry != null) {
			dashboard.session.setHosSummary(dashboard.statusEntry);
			dashboard.session.setActive(false);
			// The box id kept in the timeout field goes to ServerSyncTask as decimal text.
			// statusEntry is cleared afterwards, so a repeated call does not run these steps
			// again.
			new ServerSyncTask(dashboard, (byte) 0).execute(new String[]{String.valueOf(dashboard.statusEntry.getTimeoutMillis())});
			dashboard.statusEntry = null;
			// Duty tracking and SvcStatus start only after a box has connected; refreshDashboard
			// then redraws all five parts.
			dashboard.logbook.setDutyEnabled(true);
			SvcStatus.setStatusActive(true);
			dashboard.startService(new Intent(dashboard, SvcStatus.class));
			dashboard.refreshDashboard();
		}
	}
}
