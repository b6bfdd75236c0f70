package com.briratro.redbull.android.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.android.ui.activity.misc.AtvLicenceAgreement;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardStatus;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.unit.VehicleUnit;
import com.briratro.redbull.host.ws.FleetData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Start-up from the launcher: licence, then the login paths (online against the web-service
 * stand-in, stored, offline, through the vehicle unit).
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpLoginTest extends LauncherFixture {

	/**
	 * The new process clears the in-memory state, so only what the app stored survives into the
	 * next launch.
	 */
	private void restart() throws Exception {
		phone.close();
		Phone.newProcess();
		phone = new Phone();
		phone.launch();
	}

	/**
	 * Accept is tapped on the licence that a fresh install shows first; the call waits up to 5
	 * seconds for the login screen.
	 */
	private AtvLogin acceptLicence() throws Exception {
		phone.launch();
		phone.tap("Accept");
		return phone.waitForScreen(AtvLogin.class, 5000);
	}

	/**
	 * Fields are found by their view id names, then Done submits the form.
	 */
	private void login(String user, String password) throws Exception {
		phone.type("page_login_register_username", user);
		phone.type("page_login_register_password", password);
		phone.tap("Done");
	}

	/**
	 * Passes when the screen class is anywhere in the app's screen stack, not only on top, within
	 * 20 seconds.
	 */
	private boolean reaches(final Class screen) throws Exception {
		return phone.waitFor(new Callable() {
			public Object call() {
				return phone.screens().contains(screen);
			}
		}, 20000);
	}

	private String string(int id) {
		return phone.application().getString(id);
	}

	@Test
	public void theLicenceShowsOnceAndAcceptOpensTheLogin() throws Exception {
		// A fresh install starts on the licence agreement.
		Activity first = phone.launch();
		assertTrue(first instanceof AtvLicenceAgreement);
		assertTrue(phone.texts().contains(string(R.string.page_misc_licence_agreement_title)));

		phone.tap("Accept");
		assertNotNull(phone.waitForScreen(AtvLogin.class, 5000));
		// Accepting stores the app version, which is what skips the licence on later starts.
		assertEquals("1.0", AppPreferences.getInstance(phone.application()).getExistingAppVersion());

		restart();
		// The next start opens the login screen directly, and the licence is not in the stack at
		// all.
		assertTrue(phone.screen(), phone.top() instanceof AtvLogin);
		assertTrue(!phone.screens().contains(AtvLicenceAgreement.class));
	}

	@Test
	public void onlineLoginOpensTheDriversHomeAndAWrongPasswordFails() throws Exception {
		acceptLicence();

		// an empty field does nothing
		login("tbrown", "");
		// With an empty password, no dialog opens, the screen stays and no driver is set.
		assertTrue(phone.dialogs().isEmpty());
		assertEquals(AtvLogin.class, phone.top().getClass());
		assertNull(DataManager.getInstance(phone.application()).getCurrentDriver());

		login("tbrown", "wrong");
		assertTrue(phone.waitFor(new Callable() {
			public Object call() {
				return phone.texts().contains(string(R.string.page_login_login_fail));
			}
		}, 20000));
		assertNull(DataManager.getInstance(phone.application()).getCurrentDriver());
		// The failure dialog is dismissed so the next login can type into the form.
		phone.tap(string(R.string.alert_dialog_ok));

		login("tbrown", "van44");
		assertTrue(reaches(AtvTimecardStatus.class));
		assertEquals("tbrown", DataManager.getInstance(phone.application()).getCurrentDriver().getDriverKey());
		// After login, the login screen is gone from the stack, so Back cannot return to it.
		assertTrue(!phone.screens().contains(AtvLogin.class));
		// the phone's Google account registers it for push messages
		assertTrue(phone.waitFor(new Callable() {
			public Object call() {
				// Exactly one push registration record reaches the server.
				return server.data().records(FleetData.PUSH).size() == 1;
			}
		}, 10000));
	}

	@Test
	public void theNextStartLogsTheStoredDriverInWithoutTheForm() throws Exception {
		// A full login first stores the driver, so the restart has someone to log in.
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);

		restart();
		assertTrue(reaches(AtvTimecardStatus.class));
		assertEquals("tbrown", DataManager.getInstance(phone.application()).getCurrentDriver().getDriverKey());
	}

	@Test
	public void withoutNetworkAKnownDriverLogsInOfflineAndAnUnknownOneIsOfferedTheVehicle() throws Exception {
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);
		// Logging out keeps the driver known on the phone but makes the next start show the form.
		DataManager.getInstance(phone.application()).logout();
		restart();
		assertEquals(AtvLogin.class, phone.top().getClass());

		phone.setNetwork(false);
		// With the network off, a driver the phone has never seen cannot log in and is offered the
		// vehicle unit, a retry or cancel.
		login("nobody", "secret");
		assertTrue(phone.waitFor(new Callable() {
			public Object call() {
				return phone.texts().contains(string(R.string.page_login_register_dialog_connect_vehicle));
			}
		}, 20000));
		assertTrue(phone.texts().contains(string(R.string.page_login_register_dialog_try_again)));
		assertTrue(phone.texts().contains(string(R.string.confirm_dialog_cancel)));
		phone.tap(string(R.string.confirm_dialog_cancel));

		// tbrown logged in online before, so the same credentials work without network.
		login("tbrown", "van44");
		assertTrue(reaches(AtvTimecardStatus.class));
		assertEquals("tbrown", DataManager.getInstance(phone.application()).getCurrentDriver().getDriverKey());
	}

	@Test
	public void connectVehiclePairsWithTheUnitAndLogsInThroughIt() throws Exception {
		// The unit is given number 2048 and a driver, ugreen, that exists only on the unit.
		VehicleUnit unit = new VehicleUnit(2048);
		unit.addDriver("ugreen", "unit7", 77, "2", 0x2);
		unit.addTimeZone(2, "America/Chicago", true);
		phone.addUnit(unit);
		try {
			acceptLicence();
			phone.setNetwork(false);
			login("ugreen", "unit7");
			// The wait's result is not asserted; if the dialog never shows, the following tap
			// fails instead.
			phone.waitFor(new Callable() {
				public Object call() {
					return phone.texts().contains(string(R.string.page_login_register_dialog_connect_vehicle));
				}
			}, 20000);
			phone.tap(string(R.string.page_login_register_dialog_connect_vehicle));

			// The device screen lists the unit by its number, and tapping it pairs the phone and
			// logs in through the unit.
			assertNotNull(phone.waitForScreen(AtvDevice.class, 20000));
			assertTrue(phone.texts().toString(), phone.texts().contains("2048"));
			phone.tap("2048");

			assertTrue(reaches(AtvTimecardStatus.class));
			assertEquals("ugreen", DataManager.getInstance(phone.application()).getCurrentDriver().getDriverKey());
		} finally {
			// The unit is closed even when an assertion fails, so it does not leak into later
			// tests.
			unit.close();
		}
	}
}
