/*
 * Applies dashboard UI updates on the handler's thread, selected by message code. Code 3 sets the
 * network icon and 0 the status text. Code 1 sets the indicator lights and name background, 2 the
 * hour labels and pies, and 4 the driver and vehicle header. The receivers in this package post 4,
 * 2 and 1 to the static AtvHosDashboard.messageHandler. Other codes do nothing, and exceptions are
 * logged and broadcast.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.lang.ref.WeakReference;

final class DashboardHandler extends Handler {
	/**
	 * Held weakly so the handler does not keep a dashboard alive; get() returns null once it has
	 * been collected.
	 */
	WeakReference dashboardRef;

	DashboardHandler(AtvHosDashboard dashboard) {
		this.dashboardRef = new WeakReference(dashboard);
	}

	public final void handleMessage(Message message) {
		AtvHosDashboard dashboard = (AtvHosDashboard) this.dashboardRef.get();
		try {
			if (message.what == 3) {
				int networkType = DeviceInfoManager.getNetworkType();
				// Network type 1 gets the wifi icon, 2 the cell icon, and any other value the vtu
				// icon; each switches to its white variant while the session is active.
				if (networkType == 1) {
					dashboard.networkView
							.setBackgroundResource(!dashboard.session.isActive() ? R.drawable.ico_hos_wifi
									: R.drawable.ico_hos_wifi_white);
				} else {
					if (networkType == 2) {
						dashboard.networkView
								.setBackgroundResource(!dashboard.session.isActive() ? R.drawable.ico_hos_cell
										: R.drawable.ico_hos_cell_white);
					} else {
						dashboard.networkView
								.setBackgroundResource(!dashboard.session.isActive() ? R.drawable.ico_hos_vtu
										: R.drawable.ico_hos_vtu_white);
					}
				}
			} else if (message.what == 0) {
				// The remaining hours are computed even when statusChangeControl is null, but the
				// text is set only when the control exists.
				int remainingHours = dashboard.logbook.getRemainingDutyHours(
						dashboard.getApplicationContext());

				if (dashboard.statusChangeControl != null) {
					String statusText = AppUtils
							.getDriverStatusText(dashboard.getApplicationContext(), remainingHours);
					dashboard.statusChangeControl.setStatusText(statusText);
				}
			} else if (message.what == 1) {
				int lightResource;
				// The static lightTheme flag picks the dark or light drawable set. The gps light
				// follows isDriverHosReady, the ecm light isDriverHosEnabled, and the bluetooth
				// light the context-free isHosEnabled. Each is green when true and red when false.
				if (AtvHosDashboard.lightTheme) {
					dashboard.driverBackground.setImageResource(R.drawable.bg_hos_drivername_dark);
					View lightView = dashboard.gpsLight;
					boolean driverHosReady = DataManager.isDriverHosReady(dashboard
							.getApplicationContext());
					lightView.setBackgroundResource(driverHosReady ? R.drawable.ico_light_green_dark
							: R.drawable.ico_light_red_dark);
					lightView = dashboard.ecmLight;
					if (DataManager
							.isDriverHosEnabled(dashboard.getApplicationContext())) {
						lightResource = R.drawable.ico_light_green_dark;
					} else {
						lightResource = R.drawable.ico_light_red_dark;
					}

					lightView.setBackgroundResource(lightResource);
					lightView = dashboard.bluetoothLight;
					dashboard.getApplicationContext();
					if (DataManager.isHosEnabled()) {
						lightResource = R.drawable.ico_light_green_dark;
					} else {
						lightResource = R.drawable.ico_light_red_dark;
					}

					lightView.setBackgroundResource(lightResource);
				} else {
					dashboard.driverBackground
							.setImageResource(R.drawable.bg_hos_drivername_light);
					View view = dashboard.gpsLight;
					DataManager manager = dashboard.session;
					view.setBackgroundResource(
							DataManager.isDriverHosReady(dashboard.getApplicationContext())
									? R.drawable.ico_light_green_light : R.drawable.ico_light_red_light);
					view = dashboard.ecmLight;
					manager = dashboard.session;
					view.setBackgroundResource(
							DataManager.isDriverHosEnabled(dashboard.getApplicationContext())
									? R.drawable.ico_light_green_light : R.drawable.ico_light_red_light);
					view = dashboard.bluetoothLight;
					manager = dashboard.session;
					dashboard.getApplicationContext();
					int iconResource = DataManager.isHosEnabled()
							? R.drawable.ico_light_green_light
							: R.drawable.ico_light_red_light;
					view.setBackgroundResource(iconResource);
				}
			} else if (message.what == 2) {
				// Without a current rule that is complete, the labels and pies keep their previous
				// values.
				if (dashboard.logbook.getCurrentRule() != null && dashboard.logbook
						.getCurrentRule().isComplete()) {
					// With showRemaining set, drive shows getDrivingRemaining and on-duty shows
					// getShiftRemaining. Otherwise drive shows getOnDutyRemaining and on-duty
					// shows getBreakRemaining. The week value is getCycleUsed in both cases, and
					// every value goes through formatMinutesAsClock.
					if (AtvHosDashboard.showRemaining) {
						dashboard.driveTimeAbove.setText(
								dashboard.getString(R.string.page_hos_dashboard_used));
						dashboard.driveTimeValue.setText(DateTimeUtils
								.formatMinutesAsClock(dashboard.logbook.getDrivingRemaining()));
						dashboard.onDutyAbove.setText(
								dashboard.getString(R.string.page_hos_dashboard_used));
						dashboard.onDutyValue.setText(DateTimeUtils
								.formatMinutesAsClock(dashboard.logbook.getShiftRemaining()));
						dashboard.weekTimeAbove.setText(
								dashboard.getString(R.string.page_hos_dashboard_left));
						dashboard.weekTimeValue.setText(DateTimeUtils
								.formatMinutesAsClock(dashboard.logbook.getCycleUsed()));
					} else {
						dashboard.driveTimeAbove.setText(
								dashboard.getString(R.string.page_hos_dashboard_left));
						dashboard.driveTimeValue.setText(DateTimeUtils
								.formatMinutesAsClock(dashboard.logbook.getOnDutyRemaining()));
						dashboard.onDutyAbove.setText(
								dashboard.getString(R.string.page_hos_dashboard_left));
						dashboard.onDutyValue.setText(DateTimeUtils
								.formatMinutesAsClock(dashboard.logbook.getBreakRemaining()));
						dashboard.weekTimeAbove.setText(
								dashboard.getString(R.string.page_hos_dashboard_left));
						dashboard.weekTimeValue.setText(DateTimeUtils
								.formatMinutesAsClock(dashboard.logbook.getCycleUsed()));
					}

					// The pies are redrawn after the text, and only when a complete rule exists.
					dashboard.updateDriveTimePie();
					dashboard.updateOnDutyPie();
				}
			} else if (message.what == 4) {
				// Three header states are checked in order: simulation mode, an inactive session,
				// then an active one. The first two give all three labels the same text color and
				// leave driverBackground unchanged.
				if (dashboard.logbook.isSimulationMode()) {
					dashboard.driverNameText.setTextColor(-10066330);
					dashboard.connectedToText.setTextColor(-10066330);
					dashboard.connectedVehicleText.setTextColor(-10066330);
					dashboard.connectedVehicleText
							.setText(R.string.page_hos_dashboard_simulating_vehicle);
					dashboard.findViewById(R.id.page_hos_dashboard_light_area)
							.setVisibility(View.GONE);
					dashboard.findViewById(R.id.page_hos_dashboard_simulating_mode)
							.setVisibility(View.VISIBLE);
				} else if (!dashboard.session.isActive()) {
					dashboard.driverNameText.setTextColor(-10066330);
					dashboard.connectedToText.setTextColor(-10066330);
					dashboard.connectedVehicleText.setTextColor(-10066330);
					// The vehicle label stays empty without an HOS summary. Otherwise it uses the
					// device id, unless that is null or empty, in which case it shows
					// getTimeoutMillis as text.
					String vehicleLabel = "";
					EventUploader summary = dashboard.session.getHosSummary();
					if (summary != null) {
						// prefer the device id, fall back to the numeric id
						if (dashboard.session.getHosSummary().getDeviceId() != null
								&& !dashboard.session.getHosSummary().getDeviceId().equals("")) {
							vehicleLabel = dashboard.session.getHosSummary().getDeviceId();
						} else {
							vehicleLabel = dashboard.session.getHosSummary().getTimeoutMillis().toString();
						}
					}

					dashboard.connectedVehicleText.setText(vehicleLabel);
					dashboard.gpsIcon.setBackgroundResource(R.drawable.ico_hos_gps);
					dashboard.ecmIcon.setBackgroundResource(R.drawable.ico_hos_ecm);
					dashboard.bluetoothIcon
							.setBackgroundResource(R.drawable.ico_hos_bluetooth);
					dashboard.findViewById(R.id.page_hos_dashboard_light_area)
							.setVisibility(View.VISIBLE);
					dashboard.findViewById(R.id.page_hos_dashboard_simulating_mode)
							.setVisibility(View.GONE);
				} else {
					// An active session shows the not-connected text with white icons and hides
					// both the light area and the simulating marker.
					dashboard.driverBackground
							.setImageResource(R.drawable.bg_hos_drivername_green);
					dashboard.driverNameText.setTextColor(-1);
					dashboard.connectedToText.setTextColor(-6697780);
					dashboard.connectedVehicleText.setTextColor(-52480);

					dashboard.connectedVehicleText
							.setText(R.string.page_hos_dashboard_not_connected);
					dashboard.gpsIcon.setBackgroundResource(R.drawable.ico_hos_gps_white);
					dashboard.ecmIcon.setBackgroundResource(R.drawable.ico_hos_ecm_white);
					dashboard.bluetoothIcon.setBackgroundResource(R.drawable.ico_hos_bluetooth_white);
					dashboard.findViewById(R.id.page_hos_dashboard_light_area)
							.setVisibility(View.GONE);
					dashboard.findViewById(R.id.page_hos_dashboard_simulating_mode)
							.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			AppLogger.getInstance(dashboard.getApplicationContext());
			AppLogger.errorWithThrowable("Exception caught", e);
			AppUtils.broadcastException(dashboard.getApplicationContext(), this.getClass().getName());
		}
	}
}
