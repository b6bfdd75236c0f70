/*
 * Runs a driver login end to end over a simulated vehicle unit connection. setUp registers one
 * driver account and one time zone on the VehicleUnit, connects it through UnitLink, starts
 * ServiceDispatcher, and installs a SerialCallback that appends each login reply to results. The
 * login helper clears results, hands the credentials to SerialSessions and polls until a reply
 * arrives, so one test can issue several logins in a row. tearDown removes the callback, then
 * destroys the dispatcher and closes the unit.
 */
package com.briratro.redbull.android.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.host.unit.UnitLink;
import com.briratro.redbull.host.unit.VehicleUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A driver login through the in-vehicle unit: the dispatcher sends the credentials, the unit's
 * reply reaches the SerialCallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnitLoginTest {

	/**
	 * JUnit builds a new test object for every test method, so each test starts with its own unit,
	 * which setUp then fills.
	 */
	private final VehicleUnit unit = new VehicleUnit(1234);
	private ServiceController dispatcher;
	private final List results = new ArrayList();

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppLogger.getInstance(app);
		// The assertions below expect this account's reply to carry employee id 4711 and phone
		// "5", and expect only the password "secret" to succeed.
		unit.addDriver("jdoe", "secret", 4711, "5", 0x1);
		unit.addTimeZone(5, "America/Chicago", true);
		UnitLink.connect(app, unit);
		// create() then startCommand(0, 1) runs the service's start lifecycle; the controller is
		// kept so tearDown can destroy it.
		dispatcher = Robolectric.buildService(ServiceDispatcher.class).create().startCommand(0, 1);
		SerialSessions.setCallback(new SerialCallback() {
			@Override
			public void onLoginResult(DriverDetails details, boolean coDriver) {
				// login reads element 0 once waitFor sees the list non-empty, so only the first
				// reply of each login is checked.
				results.add(details);
			}
		});
	}

	@After
	public void tearDown() {
		SerialSessions.setCallback(null);
		dispatcher.destroy();
		unit.close();
	}

	private DriverDetails login(String user, String password) throws Exception {
		// Clearing first makes the poll below wait for this login's reply, not one left over from
		// an earlier call.
		results.clear();
		SerialSessions.setCredentials(user, password, true);
		// Fails with "no reply" if the Callable has not returned true within waitFor's 20000
		// limit.
		assertTrue("no reply", UnitLink.waitFor(new Callable() {
			public Object call() {
				return !results.isEmpty();
			}
		}, 20000));
		return (DriverDetails) results.get(0);
	}

	@Test
	public void loginGoesThroughTheUnitAndAWrongPasswordIsRefused() throws Exception {
		DriverDetails driver = login("jdoe", "secret");
		assertEquals("Success", driver.getLicenseState());
		assertEquals(4711, driver.getEmployeeId());
		assertEquals("5", driver.getPhone());
		assertEquals(Integer.valueOf(1), driver.getExtraAttributes().get("HOURS_OF_SERVICE"));

		// Same account with a wrong password: a reply still comes through the callback, but its
		// license state is InvalidPin instead of Success.
		DriverDetails refused = login("jdoe", "wrong");
		assertFalse("Success".equals(refused.getLicenseState()));
		assertEquals("InvalidPin", refused.getLicenseState());
	}
}
