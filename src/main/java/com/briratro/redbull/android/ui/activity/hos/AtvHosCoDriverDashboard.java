/*
 * Shows the co-driver's duty status, three timers, two pies and the box connection, and lets the
 * co-driver change status, swap drivers or return to the main driver. onCreate binds the views and
 * installs a CoDriverHandler as the static messageHandler. onResume registers four StatusMachine
 * broadcast receivers and posts handler codes, and onPause unregisters the receivers. A status
 * picked on the status screen (request 101) is applied by CoDriverChangeStatusTask. The pies are
 * drawn by AtvHosDashboard.drawPie, so both dashboards draw them the same way.
 */
package com.briratro.redbull.android.ui.activity.hos;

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
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.control.CtrlStatus;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Dashboard of the co-driver: own duty status, drive / on-duty / cycle timers and the box
 * connection. The views are only changed through messageHandler (CoDriverHandler).
 */
public class AtvHosCoDriverDashboard extends AtvSliderNavigation {
	/**
	 * Static, so it holds the handler of the most recently created co-driver screen. onCreate
	 * replaces it, and onResume posts only when one has been set.
	 */
	static Handler messageHandler = null;

	DataManager driverData;
	/**
	 * Refers to the same DataManager instance as driverData, because onCreate assigns both from
	 * one getInstance call.
	 */
	DataManager boxManager;
	/**
	 * The co-driver session captured in onCreate. onResume compares it by reference with the
	 * current co-driver to detect a swap or an ended co-driver.
	 */
	DriverSession logbook;

	CtrlStatus statusButton;
	ImageView driverNameBackground;
	TextView firstTimerLabel;
	TextView firstTimerValue;
	TextView secondTimerLabel;
	TextView secondTimerValue;
	TextView thirdTimerLabel;
	TextView thirdTimerValue;
	TextView titleText;
	TextView subtitleText;
	TextView detailText;
	TextView boxStatusText;
	private LinearLayout firstTimerPie;
	private LinearLayout secondTimerPie;

	// status change: comment and source handed to StatusMachine.requestStatus
	String statusComment = "";
	int statusParameter = 0;

	private final BroadcastReceiver resetReceiver = new CoDriverResetReceiver(this);
	private final BroadcastReceiver statusReceiver = new CoDriverStatusReceiver(this);
	private final BroadcastReceiver driverNameReceiver = new CoDriverDriverNameReceiver(this);
	private final BroadcastReceiver connectionReceiver = new CoDriverConnectionReceiver(this);
	/**
	 * Prevents registering the four receivers twice, and prevents unregistering them when they are
	 * not registered, which makes unregisterReceiver throw IllegalArgumentException.
	 */
	private boolean receiversRegistered = false;

	private View.OnClickListener statusClickListener = new CoDriverStatusClickListener(this);
	private View.OnClickListener buttonClickListener = new CoDriverButtonClickListener(this);

	@Override
	protected final Class getActivityClass() {
		return this.getClass();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			this.setContentView(R.layout.page_hos_co_driver_dashboard);

			// Sliding Navigation & Action Bar Setup
			super.onCreate(savedInstanceState);
			super.setActionBarTitle(this.getString(R.string.page_hos_co_driver_dashboard_title));

			this.driverData = DataManager.getInstance(getApplicationContext());
			this.boxManager = this.driverData;
			this.logbook = this.driverData.getCoDriver();
			// Without a co-driver there is nothing to show.
			if (this.logbook == null) {
				this.finish();
				return;
			}

			// Created only after the co-driver check passes, so a screen that finishes for lack of
			// a co-driver never replaces the handler.
			messageHandler = new CoDriverHandler(this);

			this.statusButton = (CtrlStatus) findViewById(R.id.page_hos_co_driver_dashboard_status);
			this.statusButton.setOnClickListener(this.statusClickListener);
			this.statusButton.setDarkTheme(AtvHosDashboard.lightTheme);
			this.statusButton.setChangeVisible(true);
			this.driverNameBackground = (ImageView) findViewById(R.id.page_hos_co_driver_dashboard_driver_background);
			this.firstTimerLabel = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_first_timer_label);
			this.firstTimerValue = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_first_timer_value);
			this.secondTimerLabel = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_second_timer_label);
			this.secondTimerValue = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_second_timer_value);
			this.thirdTimerLabel = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_third_timer_label);
			this.thirdTimerValue = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_third_timer_value);
			this.firstTimerPie = (LinearLayout) findViewById(R.id.page_hos_co_driver_dashboard_first_timer_pie);
			this.secondTimerPie = (LinearLayout) findViewById(R.id.page_hos_co_driver_dashboard_second_timer_pie);
			this.titleText = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_driver_name);
			this.subtitleText = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_main_driver);
			this.detailText = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_connected_to);
			this.boxStatusText = (TextView) findViewById(R.id.page_hos_co_driver_dashboard_connected_vehicle);
			findViewById(R.id.page_hos_co_driver_dashboard_swap).setOnClickListener(this.buttonClickListener);
			findViewById(R.id.page_hos_co_driver_dashboard_main).setOnClickListener(this.buttonClickListener);
			findViewById(R.id.page_hos_co_driver_dashboard_logout).setOnClickListener(this.buttonClickListener);

			this.titleText.setText(this.logbook.getDeviceId());
			// The main driver's name is set only when a current driver exists; otherwise
			// subtitleText is left untouched.
			if (this.driverData.getCurrentDriver() != null) {
				this.subtitleText.setText(this.driverData.getCurrentDriver().getDeviceId());
			}
		} catch (Exception e) {
			// A setup failure is logged and broadcast with this class name. The screen stays open
			// with whatever views were bound before the failure.
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The co-driver was ended or swapped meanwhile: this screen no longer applies.
			if (this.logbook == null || this.driverData.getCoDriver() != this.logbook) {
				this.finish();
				return;
			}
			// onResume runs after every pause, so the flag blocks duplicate registrations and
			// still allows re-registering after onPause has cleared it.
			if (!this.receiversRegistered) {
				registerReceiver(this.resetReceiver, new IntentFilter("com.briratro.redbull.android.data.StatusMachine.DriverStatus"));
				registerReceiver(this.statusReceiver, new IntentFilter("com.briratro.redbull.android.data.StatusMachine.DriveTime"));
				registerReceiver(this.driverNameReceiver, new IntentFilter("com.briratro.redbull.android.data.StatusMachine.Hardware"));
				registerReceiver(this.connectionReceiver, new IntentFilter("com.briratro.redbull.android.data.StatusMachine.VehicleStatus"));
				this.receiversRegistered = true;
			}
			// Posts codes 0, 1, 2 and 4 to redraw the screen on each resume; code 3 is not posted
			// here.
			if (messageHandler != null) {
				messageHandler.sendEmptyMessage(0);
				messageHandler.sendEmptyMessage(1);
				messageHandler.sendEmptyMessage(2);
				messageHandler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Goes through the same guarded helper as the driver-change path, so a call after an
		// earlier unregister does nothing.
		unregisterReceivers(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Status picked for the co-driver.
			if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
				int statusCode = data.getIntExtra(AtvHosStatusCode.EXTRA_STATUS_CODE, -1);
				// Runs only for request 101 with RESULT_OK and data, so cancelling the status
				// screen changes nothing. Every request code still reaches the superclass.
				new CoDriverChangeStatusTask(this, (byte) 0).execute(new Integer[]{Integer.valueOf(statusCode)});
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			AppLogger.getInstance(getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(getApplicationContext(), this.getClass().getName());
		}
	}

	/**
	 * Applies a driver option: 1 swaps the drivers, 2 returns to the main driver's dashboard.
	 * Either way the main dashboard opens and this screen closes.
	 */
	static void applyDriverOption(AtvHosCoDriverDashboard dashboard, int option) {
		// Any option other than 1, not only 2, skips the swap and just opens the main dashboard.
		if (option == 1) {
			dashboard.driverData.swapDrivers();
		}
		// A newly created AtvHosDashboard reads the current driver in its onCreate, so after a
		// swap it shows the driver that swapDrivers made current.
		Intent intent = new Intent();
		intent.setClass(dashboard, AtvHosDashboard.class);
		dashboard.startActivity(intent);
		dashboard.finish();
	}

	/**
	 * Stops listening before the drivers change.
	 */
	static void unregisterReceivers(AtvHosCoDriverDashboard dashboard) {
		if (dashboard.receiversRegistered) {
			dashboard.unregisterReceiver(dashboard.resetReceiver);
			dashboard.unregisterReceiver(dashboard.statusReceiver);
			dashboard.unregisterReceiver(dashboard.driverNameReceiver);
			dashboard.unregisterReceiver(dashboard.connectionReceiver);
			dashboard.receiversRegistered = false;
		}
	}

	/**
	 * Drive pie: used against left.
	 */
	static void drawDrivePie(AtvHosCoDriverDashboard dashboard) {
		// The first value becomes the used slice and the second the left slice. drawPie clamps
		// negative values to zero and replaces any earlier chart in firstTimerPie.
		AtvHosDashboard.drawPie(dashboard, dashboard.firstTimerPie, dashboard.logbook.getDrivingRemaining(), dashboard.logbook.getOnDutyRemaining());
	}

	/**
	 * On-duty pie: used against the duty window left.
	 */
	static void drawOnDutyPie(AtvHosCoDriverDashboard dashboard) {
		// Drawn the same way as the drive pie, in secondTimerPie. The shift value is the used
		// slice and the break value is the left slice.
		AtvHosDashboard.drawPie(dashboard, dashboard.secondTimerPie, dashboard.logbook.getShiftRemaining(), dashboard.logbook.getBreakRemaining());
	}
}
