package com.briratro.redbull.android.ui.activity.hos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.hos.PeriodHistory;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.DriverSession;

import com.briratro.redbull.host.start.Phone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Set-up shared by the HOS screen tests: a signed-in HOS driver (through DataManager.setDriver, as
 * the login does), the time zone list, status records in the local database, and AsyncTasks run
 * in place so each screen has settled when a test looks at it.
 */
final class HosTestSupport {
	static final int UTC_ZONE = 5;
	static final int NEW_YORK_ZONE = 6;
	static final long HOUR = 3600000L;
	static final long DAY = 24 * HOUR;

	private HosTestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The singletons keep the context they were first given: each test starts a new process. */
	static void reset() {
		try {
			Phone.newProcess();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The zone list the setup wizard and the driver info editor offer. */
	static void loadZones() {
		List zones = new ArrayList();
		zones.add(zone(UTC_ZONE, "UTC"));
		zones.add(zone(NEW_YORK_ZONE, "America/New_York"));
		assertTrue(DataManager.getInstance(app()).setDrivers(zones));
	}

	private static RuleEntry zone(int id, String label) {
		RuleEntry z = new RuleEntry();
		z.setRuleId(id);
		z.setLabel(label);
		z.setActive(true);
		return z;
	}

	static DriverSession signInHosDriver() {
		loadZones();
		DriverSession driver = new DriverSession(app());
		driver.setDriverId(41);
		// as the login fills them: user name, password, name shown
		driver.setDriverKey("dana");
		driver.setDriverName("dana-pw");
		driver.setDeviceId("Dana Driver");
		Map settings = new HashMap();
		settings.put("HOURS_OF_SERVICE", Integer.valueOf(1));
		driver.setSettings(settings);
		driver.setRuleSetType(1);
		assertTrue(DataManager.getInstance(app()).setDriver(driver, false));
		DataManager.getInstance(app()).buildNavMenu();
		return driver;
	}

	/** A rule with every value the wizard asks for, in the UTC zone. */
	static RuleRecord completeRule() {
		RuleRecord rule = new RuleRecord();
		rule.setCode("Acme Freight");
		rule.setDescription("1234567");
		rule.setEnabled(Boolean.TRUE);
		rule.setMaxHours(Integer.valueOf(0));
		rule.setMinHours(Integer.valueOf(0));
		rule.setResetHours(Integer.valueOf(UTC_ZONE));
		rule.setName("TRK-1");
		rule.setTimezone("TRL-9");
		rule.setBreaks(new PeriodHistory());
		return rule;
	}

	/** A status change stored for the driver, as the status machine stores it. */
	static StatusRecord addStatus(DriverSession driver, long time, int code) {
		StatusRecord status = new StatusRecord();
		status.setRecordType(driver.getDriverId());
		status.setStatusCode(code);
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		start.setTimeInMillis(time);
		status.setStatusTime(start);
		status.setEndTime(start);
		status.setDriverName("");
		status.setAutomated(0);
		long key = RedbullDao.getInstance(app()).insertStatus(status);
		assertTrue(key > 0);
		status.setTimestamp(key);
		return status;
	}

	static long utcMidnight(long time) {
		return time - time % DAY;
	}
}
