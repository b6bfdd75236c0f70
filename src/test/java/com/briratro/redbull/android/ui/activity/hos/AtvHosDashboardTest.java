/*
 * Tests the HOS dashboard for a driver signed in through HosTestSupport with a complete rule set:
 * its status and timers, status changes through the AtvHosStatusCode picker and the AtvHosRemark
 * screen, automatic changes from vehicle readings, and the clock tick. Readings come from a
 * VehicleUnit connected through UnitLink and polled by SvcStatus on an alarm; nextReading advances
 * the main looper by one poll interval and waits until StatusMachine holds the new reading. Poll
 * counts are derived from AssetConfig settings rather than fixed. The vehicle test turns SvcStatus
 * off and closes the unit in a finally block, and the clock test restores the minute length the
 * same way.
 */
package com.briratro.redbull.android.ui.activity.hos;

import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.app;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.SvcHosDashboardUpdate;
import com.briratro.redbull.android.service.SvcStatus;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.host.unit.UnitLink;
import com.briratro.redbull.host.unit.VehicleUnit;
import com.briratro.redbull.host.ws.FleetServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/** The HOS dashboard and the duty-status change. */
@RunWith(RobolectricTestRunner.class)
public class AtvHosDashboardTest {
	/**
	 * Set in setUp; the login-from-start test replaces it with the driver that login made current.
	 */
	private DriverSession driver;

	@Before
	public void setUp() {
		// Runs before the sign-in so every test starts from the state HosTestSupport.reset leaves.
		HosTestSupport.reset();
		driver = HosTestSupport.signInHosDriver();
		assertTrue(driver.updateRule(HosTestSupport.completeRule()));
	}

	private static AtvHosDashboard openDashboard() {
		AtvHosDashboard dashboard = Robolectric.buildActivity(AtvHosDashboard.class).setup().get();
		idle();
		return dashboard;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String statusText(AtvHosDashboard dashboard) {
		return text(dashboard, R.id.control_status_text);
	}

	/** Picks a status through the picker and skips the remark; returns the codes offered. */
	private static List changeStatus(AtvHosDashboard dashboard, int code) {
		// The dashboard opens the status picker for result with request code 101; the picker is
		// then built from that intent.
		dashboard.statusChangeControl.performClick();
		ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
		assertNotNull(picker);
		assertEquals(101, picker.requestCode);
		assertEquals(AtvHosStatusCode.class.getName(), picker.intent.getComponent().getClassName());
		AtvHosStatusCode codes = Robolectric.buildActivity(AtvHosStatusCode.class, picker.intent).setup().get();
		List offered = ((AppUIShareData) app()).getBreaks();
		ListView list = (ListView) codes.findViewById(R.id.page_hos_status_code_listview);
		// The picker lists exactly the breaks AppUIShareData holds, so a code's index in that list
		// is the row to click.
		assertEquals(offered.size(), list.getAdapter().getCount());
		// indexOf gives -1 for a code that is not offered, which the next assert reports together
		// with the offered list.
		int row = offered.indexOf(Integer.valueOf(code));
		assertTrue("status " + code + " offered in " + offered, row >= 0);
		shadowOf(list).performItemClick(row);
		// Clicking a row closes the picker with its result, which is then handed to the dashboard.
		assertTrue(codes.isFinishing());
		shadowOf(dashboard).receiveResult(picker.intent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());

		// the remark may be skipped: the change is made with an empty remark
		ShadowActivity.IntentForResult remark = shadowOf(dashboard).getNextStartedActivityForResult();
		assertNotNull(remark);
		assertEquals(AtvHosRemark.class.getName(), remark.intent.getComponent().getClassName());
		assertEquals("", remark.intent.getStringExtra(AtvHosRemark.EXTRA_REMARK));
		shadowOf(dashboard).receiveResult(remark.intent, Activity.RESULT_CANCELED, null);
		idle();
		return offered;
	}

	/** From the launcher: the licence is accepted and an HOS driver of the web service logs in. */
	static Intent loginFromStart(String user, String password) throws Exception {
		// Resets first because this runs inside a test after setUp has already signed a driver in.
		HosTestSupport.reset();
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launcher activity is known only by class name from the launch intent, hence the raw
		// Class cast.
		Activity licence = (Activity) Robolectric.buildActivity((Class) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		licence.findViewById(R.id.page_misc_licence_agreement_accept).performClick();
		idle();
		Intent next = shadowOf(licence).getNextStartedActivity();
		AtvLogin login = (AtvLogin) Robolectric.buildActivity(AtvLogin.class, next).setup().get();
		((TextView) login.findViewById(R.id.page_login_register_username)).setText(user);
		((TextView) login.findViewById(R.id.page_login_register_password)).setText(password);
		login.findViewById(R.id.page_login_register_done).performClick();
		// The login answers asynchronously; this polls up to 200 times with 50 ms sleeps (about 10
		// s) until a screen start is queued, and peek leaves it in the queue for the get below.
		for (int i = 0; i < 200 && shadowOf(login).peekNextStartedActivity() == null; i++) {
			idle();
			Thread.sleep(50);
		}
		next = shadowOf(login).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(AtvHosDashboard.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void dashboardShowsTheDriversStatusAndTheHoursLeft() throws Exception {
		FleetServer server = FleetServer.start();
		Intent home;
		try {
			home = loginFromStart("jsmith", "truck42");
		} finally {
			// The server is only needed for the login and is stopped even when the login fails.
			server.stop();
		}
		// the driver has been through the HOS setup
		driver = DataManager.getInstance(app()).getCurrentDriver();
		assertTrue(driver.updateRule(HosTestSupport.completeRule()));
		AtvHosDashboard dashboard = Robolectric.buildActivity(AtvHosDashboard.class, home).setup().get();
		idle();
		assertEquals("John Smith", text(dashboard, R.id.page_hos_dashboard_driver_name));

		assertEquals(app().getString(R.string.driver_status_off_duty), statusText(dashboard));
		// a fresh day: the whole drive time (11 h) and duty window (14 h) are left
		assertEquals(app().getString(R.string.page_hos_dashboard_left), text(dashboard, R.id.page_hos_dashboard_drive_time_above));
		assertEquals("11:00", text(dashboard, R.id.page_hos_dashboard_drive_time_value));
		assertEquals("14:00", text(dashboard, R.id.page_hos_dashboard_on_duty_value));
		assertEquals(DateTimeUtils.formatMinutesAsClock(driver.getCycleUsed()), text(dashboard, R.id.page_hos_dashboard_week_time_value));
		// The drive time pie container holds a single child view.
		assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.page_hos_dashboard_drive_time_pie)).getChildCount());
		// no vehicle yet
		assertEquals(app().getString(R.string.page_hos_dashboard_not_connected), text(dashboard, R.id.page_hos_dashboard_connected_vehicle));
		assertTrue(AtvHosDashboard.visible);
		// the clock tick runs while the dashboard is enabled
		assertTrue(((AppUIShareData) app()).isEnabled());
		// The dashboard may start several services; they are taken in order until
		// SvcHosDashboardUpdate, and a null ends the loop so the assert fails if it was never
		// started.
		Intent tick = shadowOf(dashboard).getNextStartedService();
		while (tick != null && !SvcHosDashboardUpdate.class.getName().equals(tick.getComponent().getClassName())) {
			tick = shadowOf(dashboard).getNextStartedService();
		}
		assertNotNull(tick);
	}

	@Test
	public void statusChangesAreShownSavedAndQueued() {
		AtvHosDashboard dashboard = openDashboard();
		// Clearing the services started so far makes the first service after the change the sync
		// service.
		shadowOf(app()).clearStartedServices();

		List offered = changeStatus(dashboard, 3);
		// standing still with the ignition off, driving is not offered
		assertFalse(offered.contains(Integer.valueOf(2)));
		assertEquals(app().getString(R.string.driver_status_on_duty), statusText(dashboard));
		assertEquals(3, StatusMachine.getInstance(app()).getStatus());
		// Status 3 is on duty; it is saved in the DAO record under the driver's id as well as held
		// by StatusMachine.
		assertEquals(3, RedbullDao.getInstance(app()).findJob(driver.getDriverId()).getStatusCode());
		// Each status change starts SvcSyncHosData to send the queued change.
		Intent sync = shadowOf(app()).getNextStartedService();
		assertNotNull(sync);
		assertEquals(SvcSyncHosData.class.getName(), sync.getComponent().getClassName());

		// Status 1 is off duty; changing back replaces the saved status code.
		changeStatus(dashboard, 1);
		assertEquals(app().getString(R.string.driver_status_off_duty), statusText(dashboard));
		assertEquals(1, RedbullDao.getInstance(app()).findJob(driver.getDriverId()).getStatusCode());
	}

	/**
	 * One poll of SvcStatus: its alarm comes round, the unit answers with the reading and the
	 * StatusMachine has taken it (the odometer tells this reading from the last).
	 */
	private static void nextReading(VehicleUnit unit, float speed, final float odometer) throws Exception {
		final StatusMachine machine = StatusMachine.getInstance(app());
		// The last argument says the reading has engine data; the vehicle test later sets it false
		// to cut the engine data.
		unit.setReading(speed, odometer, true);
		// Advancing the looper by one poll interval lets the auto-scheduled alarm fire SvcStatus
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AssetConfig.getInstance(app()).getInt("QTY_SEC_TO_GET_PVT")));
		// Waits up to 10000 ms for the machine to report the value this reading sent, so each call
		// handles exactly one poll.
		assertTrue(UnitLink.waitFor(new Callable() {
			public Object call() {
				return machine.getSpeed() == odometer;
			}
		}, 10000));
		synchronized (machine) {
			// the reading is taken in one block on the machine: now it is through
		}
		idle();
	}

	@Test
	public void movingVehicleSwitchesToDrivingAndStoppingBackToOnDuty() throws Exception {
		VehicleUnit unit = new VehicleUnit(1234);
		try {
			// The unit is connected before the dashboard opens, so the dashboard sees a connected
			// vehicle.
			UnitLink.connect(app(), unit);
			AtvHosDashboard dashboard = openDashboard();
			assertEquals(app().getString(R.string.driver_status_off_duty), statusText(dashboard));
			// polled as the dashboard starts it once the unit is connected
			ShadowAlarmManager.setAutoSchedule(true);
			SvcStatus.setStatusActive(true);
			Robolectric.buildService(SvcStatus.class).create().startCommand(0, 1);

			int pvt = AssetConfig.getInstance(app()).getInt("QTY_SEC_TO_GET_PVT");
			// moving: Driving once the vehicle has moved for QTY_SEC_AUTO_DRIVING
			int toDriving = (AssetConfig.getInstance(app()).getInt("QTY_SEC_AUTO_DRIVING") + 2 * pvt - 1) / pvt;
			float odometer = 12000f;
			// Runs one reading fewer than toDriving, so the status must still be off duty; the
			// single reading after it switches to driving.
			for (int i = 1; i < toDriving; i++) {
				// The odometer rises on every reading so each one differs from the last.
				nextReading(unit, 88.5f, odometer += 0.5f);
			}
			assertEquals(app().getString(R.string.driver_status_off_duty), statusText(dashboard));
			nextReading(unit, 88.5f, odometer += 0.5f);
			assertEquals(app().getString(R.string.driver_status_driving), statusText(dashboard));
			assertEquals(2, RedbullDao.getInstance(app()).findJob(driver.getDriverId()).getStatusCode());

			// stopped: back to On duty after QTY_MINS_AUTO_ON_DUTY
			int toOnDuty = (AssetConfig.getInstance(app()).getInt("QTY_MINS_AUTO_ON_DUTY") * 60 + 2 * pvt - 1) / pvt;
			for (int i = 1; i < toOnDuty; i++) {
				// Speed 0 with a tiny odometer step keeps the readings distinct while the vehicle
				// counts as stopped.
				nextReading(unit, 0f, odometer += 0.01f);
			}
			assertEquals(app().getString(R.string.driver_status_driving), statusText(dashboard));
			nextReading(unit, 0f, odometer += 0.01f);
			assertEquals(app().getString(R.string.driver_status_on_duty), statusText(dashboard));
			assertEquals(3, RedbullDao.getInstance(app()).findJob(driver.getDriverId()).getStatusCode());

			// driving again, the engine stops: no engine data, so On duty at the next poll, with the warning
			for (int i = 0; i < toDriving; i++) {
				nextReading(unit, 88.5f, odometer += 0.5f);
			}
			assertEquals(app().getString(R.string.driver_status_driving), statusText(dashboard));
			unit.setReading(0f, odometer, false);
			// Without engine data nextReading's wait on the reading cannot be used, so one poll
			// interval is advanced and the wait is on the status text instead.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(pvt));
			final AtvHosDashboard shown = dashboard;
			assertTrue(UnitLink.waitFor(new Callable() {
				public Object call() {
					return app().getString(R.string.driver_status_on_duty).equals(statusText(shown));
				}
			}, 10000));
			// A warning dialog about the missing engine data must also have been shown.
			assertTrue(warningShown(app().getString(R.string.warning_dialog_hardware_ecm)));
		} finally {
			SvcStatus.setStatusActive(false);
			unit.close();
		}
	}

	private static boolean warningShown(String text) {
		for (Object dialog : ShadowDialog.getShownDialogs()) {
			// Matches any shown alert whose message ends with the text, so a message with more
			// text before it still counts.
			if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).endsWith(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void hoursAndPiesMoveWithTheClockTickAndTheDriveWarningShows() throws Exception {
		// a minute of 100 ms, as ONE_MIN_IN_MILLSECONDS sets it for simulation
		Field field = AssetConfig.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties config = (Properties) field.get(AssetConfig.getInstance(app()));
		String minuteBefore = config.getProperty("ONE_MIN_IN_MILLSECONDS");
		config.setProperty("ONE_MIN_IN_MILLSECONDS", "100");
		try {
			driver.selectRuleSet();
			// driving for 10 h 25 min: 35 min of drive time left
			HosTestSupport.addStatus(driver, DateTimeUtils.getUserTimeMillis(app()) - 625 * 100L, 2);
			// Both refreshes run so StatusMachine and the rule set count the added driving record
			// before the dashboard reads them.
			StatusMachine.getInstance(app()).refreshStatus();
			driver.refreshRuleSet();
			AtvHosDashboard dashboard = openDashboard();
			assertEquals("00:35", text(dashboard, R.id.page_hos_dashboard_drive_time_value));
			// The current pie view is kept to check later that the tick replaced it.
			View pie = ((ViewGroup) dashboard.findViewById(R.id.page_hos_dashboard_drive_time_pie)).getChildAt(0);

			// the clock service the dashboard started ticks every 10 s
			Intent tick = shadowOf(dashboard).getNextStartedService();
			// Services are taken in start order until the dashboard's clock service; it is
			// expected to have been started.
			while (!SvcHosDashboardUpdate.class.getName().equals(tick.getComponent().getClassName())) {
				tick = shadowOf(dashboard).getNextStartedService();
			}
			ShadowAlarmManager.setAutoSchedule(true);
			// The service is started with the dashboard's own intent; with auto-scheduling its
			// alarms fire as looper time advances.
			Robolectric.buildService(SvcHosDashboardUpdate.class, tick).create().startCommand(0, 1);
			String low = app().getString(R.string.warning_dialog_driver_dr_low);
			// Up to 100 rounds of 10 s looper time plus a 50 ms real sleep, stopping as soon as
			// the low drive time warning is shown.
			for (int i = 0; i < 100 && !warningShown(low); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
				Thread.sleep(50);
				idle();
			}
			// the warning as the drive limit nears (30 min left)
			assertTrue(warningShown(low));
			String left = text(dashboard, R.id.page_hos_dashboard_drive_time_value);
			// Comparing the fixed HH:MM strings orders the times, e.g. "00:29" comes before
			// "00:30".
			assertTrue(left, left.compareTo("00:30") <= 0);
			// A reference comparison: the tick replaced the pie view with a new one rather than
			// updating the same view.
			assertFalse(pie == ((ViewGroup) dashboard.findViewById(R.id.page_hos_dashboard_drive_time_pie)).getChildAt(0));
		} finally {
			config.setProperty("ONE_MIN_IN_MILLSECONDS", minuteBefore);
		}
	}
}
