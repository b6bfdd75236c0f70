/*
 * Tests the co-driver flow from the HOS dashboard against a running FleetServer. setUp signs the
 * main driver in through AtvInitializationTest, gives him a complete rule set and opens
 * AtvHosDashboard. login taps the dashboard's co-driver button and fills AtvCoDriverLogin,
 * loggedInCoDriver follows the intent it starts to the co-driver dashboard, and confirm presses a
 * button on the latest alert dialog. Checks land in DataManager (current driver and co-driver),
 * RedbullDao and StatusMachine, with driver id 42 for the main driver and 43 for the co-driver.
 */
package com.briratro.redbull.android.ui.activity.hos;

import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.app;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.host.ws.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The co-driver's login and dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AtvHosCoDriverDashboardTest {
	private FleetServer server;
	private DriverSession mainDriver;
	private AtvHosDashboard dashboard;

	@Before
	public void setUp() throws Exception {
		server = FleetServer.start();
		mainDriver = AtvInitializationTest.signInServerDriver();
		// The rule update must report success; the dashboard opened next is built for the driver
		// with this rule.
		assertTrue(mainDriver.updateRule(HosTestSupport.completeRule()));
		dashboard = Robolectric.buildActivity(AtvHosDashboard.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Co-driver button on the main dashboard, then the login with the given account. */
	private AtvCoDriverLogin login(AtvCoDriverLogin screen, String user, String password) {
		// A null screen means start from the dashboard's co-driver button; a screen passed in is
		// reused to log in again on it.
		if (screen == null) {
			dashboard.findViewById(R.id.page_hos_dashboard_co_driver).performClick();
			Intent started = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(AtvCoDriverLogin.class.getName(), started.getComponent().getClassName());
			screen = Robolectric.buildActivity(AtvCoDriverLogin.class, started).setup().get();
		}
		((TextView) screen.findViewById(R.id.page_login_register_username)).setText(user);
		((TextView) screen.findViewById(R.id.page_login_register_password)).setText(password);
		screen.findViewById(R.id.page_login_register_done).performClick();
		// Lets the login reply, any started screen and any warning dialog go through before the
		// caller checks them.
		idle();
		return screen;
	}

	private AtvHosCoDriverDashboard loggedInCoDriver() {
		AtvCoDriverLogin screen = login(null, "mjones", "cab43");
		// Only a successful co-driver login starts the co-driver dashboard; the started intent is
		// then used to open it.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(AtvHosCoDriverDashboard.class.getName(), started.getComponent().getClassName());
		AtvHosCoDriverDashboard coDashboard = Robolectric.buildActivity(AtvHosCoDriverDashboard.class, started).setup().get();
		idle();
		return coDashboard;
	}

	private static void confirm(int button) {
		// The latest shown dialog must be an AlertDialog, or the cast fails the test.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void coDriverLogsInOnlineAndSeesOwnStatusAndTimers() {
		// the main driver's own user name is refused
		AtvCoDriverLogin screen = login(null, "jsmith", "truck42");
		// Logging in with the main driver's account starts no screen, shows the warning and stores
		// no co-driver.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(app().getString(R.string.page_hos_co_driver_login_by_main_driver_warning),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(DataManager.getInstance(app()).getCoDriver());

		AtvHosCoDriverDashboard coDashboard = loggedInCoDriver();
		DriverSession coDriver = DataManager.getInstance(app()).getCoDriver();
		// The co-driver account's id is 43, distinct from the main driver's 42.
		assertEquals(43, coDriver.getDriverId());
		assertEquals("Mary Jones", text(coDashboard, R.id.page_hos_co_driver_dashboard_driver_name));
		assertEquals(app().getString(R.string.driver_status_off_duty), text(coDashboard, R.id.control_status_text));
		assertEquals(app().getString(R.string.page_hos_dashboard_left), text(coDashboard, R.id.page_hos_co_driver_dashboard_first_timer_label));
		// The co-driver's own timers start full, the same values the main dashboard shows for a
		// fresh day.
		assertEquals("11:00", text(coDashboard, R.id.page_hos_co_driver_dashboard_first_timer_value));
		assertEquals("14:00", text(coDashboard, R.id.page_hos_co_driver_dashboard_second_timer_value));
	}

	@Test
	public void coDriversStatusChangeIsSavedOnTheCoDriver() {
		AtvHosCoDriverDashboard coDashboard = loggedInCoDriver();
		coDashboard.statusButton.performClick();
		ShadowActivity.IntentForResult picker = shadowOf(coDashboard).getNextStartedActivityForResult();
		// The co-driver dashboard opens the same status picker for result, with the same request
		// code as the main dashboard.
		assertEquals(101, picker.requestCode);
		AtvHosStatusCode codes = Robolectric.buildActivity(AtvHosStatusCode.class, picker.intent).setup().get();
		List offered = ((AppUIShareData) app()).getBreaks();
		ListView list = (ListView) codes.findViewById(R.id.page_hos_status_code_listview);
		// The row is found by the code's place in the break list the picker shows, so the test
		// does not depend on the list's order.
		shadowOf(list).performItemClick(offered.indexOf(Integer.valueOf(3)));
		// Hands the picker's result back to the co-driver dashboard as Android would on its
		// return.
		shadowOf(coDashboard).receiveResult(picker.intent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
		idle();

		assertEquals(app().getString(R.string.driver_status_on_duty), text(coDashboard, R.id.control_status_text));
		// The new status is saved under the co-driver's id 43.
		StatusRecord coStatus = RedbullDao.getInstance(app()).findJob(43);
		assertEquals(3, coStatus.getStatusCode());
		// the main driver keeps his status
		assertEquals(1, StatusMachine.getInstance(app()).getStatus());
		StatusRecord mainStatus = RedbullDao.getInstance(app()).findJob(42);
		assertTrue(mainStatus == null || mainStatus.getStatusCode() == 1);
	}

	@Test
	public void swapMakesTheCoDriverTheMainDriverAndEndingReturnsToTheDashboard() {
		AtvHosCoDriverDashboard coDashboard = loggedInCoDriver();
		coDashboard.findViewById(R.id.page_hos_co_driver_dashboard_swap).performClick();
		// Confirming the swap exchanges the two drivers in DataManager, closes the co-driver
		// dashboard and starts the main dashboard.
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(43, DataManager.getInstance(app()).getCurrentDriver().getDriverId());
		assertEquals(42, DataManager.getInstance(app()).getCoDriver().getDriverId());
		assertTrue(coDashboard.isFinishing());
		assertEquals(AtvHosDashboard.class.getName(), shadowOf(coDashboard).getNextStartedActivity().getComponent().getClassName());

		// the former main driver is now the co-driver; ending him returns to the main dashboard
		AtvHosCoDriverDashboard second = Robolectric.buildActivity(AtvHosCoDriverDashboard.class).setup().get();
		idle();
		assertEquals("John Smith", text(second, R.id.page_hos_co_driver_dashboard_driver_name));
		second.findViewById(R.id.page_hos_co_driver_dashboard_logout).performClick();
		// Confirming the logout removes the co-driver, keeps driver 43 as the current driver and
		// starts the main dashboard.
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertNull(DataManager.getInstance(app()).getCoDriver());
		assertEquals(43, DataManager.getInstance(app()).getCurrentDriver().getDriverId());
		assertEquals(AtvHosDashboard.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
