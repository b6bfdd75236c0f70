/*
 * Runs DataManager's driver storage under Robolectric. A driver set after what stands for a server
 * login must log in again locally after Phone.newProcess, be reloaded from the stored session,
 * keep its credentials through a cache clear and a details refresh against FleetServer, and, as
 * co-driver, share the main driver's rule and profile. setUp calls Phone.newProcess and
 * serverLogin builds every session, so all data comes from the values given there.
 */
package com.briratro.redbull.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briratro.redbull.android.data.hos.PeriodHistory;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.host.ws.FleetServer;
import com.briratro.redbull.host.start.Phone;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Driver login kept by DataManager: a driver stored after a server login logs in again locally.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		context = RuntimeEnvironment.getApplication();
	}

	/** A session as the server login builds it (LoginResponseCallback). */
	private DriverSession serverLogin(int id, String user, String password, Map<String, Integer> features) {
		// Each value is derived from id so a test can tell which driver it came back from, e.g. 42
		// gives "biscuit-42" and "Driver 42"; the user name goes into setDriverKey and the
		// password into setDriverName.
		DriverSession session = new DriverSession(context);
		session.setDriverId(id);
		session.setLastStatusCode("biscuit-" + id);
		session.setLastStatusText("guid-" + id);
		session.setRuleSetType(1);
		session.setDriverKey(user);
		session.setDriverName(password);
		session.setDeviceId("Driver " + id);
		session.setTimeZoneId("bucket");
		session.setSettings(features);
		session.setDispatchNote("mile");
		return session;
	}

	@Test
	public void aStoredDriverLogsInAgainAfterARestartAndAWrongPasswordIsRefused() throws Exception {
		Map<String, Integer> features = new HashMap<String, Integer>();
		features.put("DRIVER_TIMECARD", 1);
		features.put("DISPATCH", 0);
		// false sets the main driver; the co-driver test passes true.
		assertTrue(DataManager.getInstance(context).setDriver(serverLogin(42, "jdoe", "s3cret", features), false));

		// The test name treats this as a restart; every check below goes through the instance
		// getInstance returns after it.
		Phone.newProcess();
		DataManager manager = DataManager.getInstance(context);
		// A wrong password returns null and leaves no current driver.
		assertNull(manager.loginDriver("jdoe", "wrong", false));
		assertNull(manager.getCurrentDriver());

		DriverSession driver = manager.loginDriver("jdoe", "s3cret", false);
		assertNotNull(driver);
		assertSame(driver, manager.getCurrentDriver());
		assertEquals(42, driver.getDriverId());
		assertEquals("Driver 42", driver.getDeviceId());
		assertEquals(1, driver.getRuleSetType());
		assertTrue(driver.hasTimecard());
		assertFalse(driver.hasDispatch());
		// The values given to setLastStatusCode and setLastStatusText come back as the daily
		// summary's key and value.
		assertEquals("biscuit-42", manager.getDailySummary().getKey());
		assertEquals("guid-42", manager.getDailySummary().getValue());
	}

	@Test
	public void theStoredSessionLogsTheDriverInAutomatically() throws Exception {
		assertFalse(DataManager.getInstance(context).hasStoredDriver());
		DataManager.getInstance(context).setDriver(serverLogin(42, "jdoe", "s3cret", new HashMap<String, Integer>()), false);

		Phone.newProcess();
		DataManager manager = DataManager.getInstance(context);
		assertTrue(manager.hasStoredDriver());
		DriverSession driver = manager.reloadCurrentDriver();
		assertEquals(42, driver.getDriverId());
		assertSame(driver, manager.getCurrentDriver());

		// logout clears the current driver and the stored session, so hasStoredDriver is false
		// again.
		manager.logout();
		assertNull(manager.getCurrentDriver());
		assertFalse(manager.hasStoredDriver());
	}

	@Test
	public void reAuthenticationKeepsTheStoredUserNameAndPassword() throws Exception {
		// The server is stopped in finally so that a failed assertion does not leave it running.
		FleetServer server = FleetServer.start();
		try {
			DataManager manager = DataManager.getInstance(context);
			Map<String, Integer> features = new HashMap<String, Integer>();
			features.put("DRIVER_TIMECARD", 1);
			DriverSession driver = serverLogin(44, "tbrown", "van44", features);
			assertTrue(manager.setDriver(driver, false));

			manager.clearDriverCache();
			manager.refreshDriverDetails();

			// After the refresh, the same session object must still hold the user name and
			// password it was stored with.
			assertEquals("tbrown", driver.getDriverKey());
			assertEquals("van44", driver.getDriverName());
			assertEquals(44, driver.getDriverId());
			assertTrue(driver.getLastStatusText().length() > 0);
			Phone.newProcess();
			assertNotNull(DataManager.getInstance(context).loginDriver("tbrown", "van44", false));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theCoDriverGetsTheMainDriversRuleAndUnit() throws Exception {
		DataManager manager = DataManager.getInstance(context);
		DriverSession main = serverLogin(42, "jdoe", "s3cret", new HashMap<String, Integer>());
		assertTrue(manager.setDriver(main, false));
		RuleRecord rule = new RuleRecord();
		rule.setName("T-7");
		rule.setCode("Carrier");
		rule.setDescription("98765");
		rule.setEnabled(Boolean.TRUE);
		rule.setMaxHours(Integer.valueOf(0));
		rule.setMinHours(Integer.valueOf(0));
		rule.setResetHours(Integer.valueOf(3));
		rule.setTimezone("TR-3");
		rule.setBreaks(new PeriodHistory());
		assertTrue(main.updateRule(rule));
		EventUploader unit = new EventUploader();
		// The value does not matter; the test only checks that this same object reaches the
		// co-driver.
		unit.setTimeoutMillis(Long.valueOf(356000000000001L));
		main.setProfile(unit);

		Map<String, Integer> hos = new HashMap<String, Integer>();
		hos.put("HOURS_OF_SERVICE", 1);
		DriverSession co = serverLogin(43, "asmith", "pw", hos);
		// With true the main driver stays current, and the co-driver receives the main driver's
		// rule and profile as the same objects while keeping its own user name and password.
		assertTrue(manager.setDriver(co, true));

		assertSame(co, manager.getCoDriver());
		assertSame(main, manager.getCurrentDriver());
		assertSame(rule, co.getCurrentRule());
		assertSame(unit, co.getProfile());
		assertEquals("asmith", co.getDriverKey());
		assertEquals("pw", co.getDriverName());
	}
}
