/*
 * Drives StatusMachine with vehicle readings and status requests under Robolectric, checking the
 * status it holds against the one stored for job 42. setUp prepares a login that needs no server:
 * a cached time zone, a rule for job 42, an on-duty record that began an hour ago, and driver 42
 * with the HOURS_OF_SERVICE feature. The machine is taken only after all of that.
 */
package com.briratro.redbull.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.hos.PeriodHistory;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.hos.VehicleStatus;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.host.start.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The duty status follows the vehicle readings: moving switches to driving, standing still goes
 * back to on duty after the set time; a status the rules don't offer is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusMachineTest {

	private AppUIShareData app;
	private StatusMachine machine;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		app = (AppUIShareData) RuntimeEnvironment.getApplication();

		DataManager manager = DataManager.getInstance(app);
		// time zones already cached, so the login needs no server
		RuleEntry zone = new RuleEntry();
		zone.setRuleId(3);
		zone.setLabel("America/Chicago");
		zone.setActive(true);
		List<RuleEntry> zones = new ArrayList<RuleEntry>();
		zones.add(zone);
		assertTrue(manager.setDrivers(zones));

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
		// 42 matches the driver id set below.
		assertTrue(RedbullDao.getInstance(app).updateJob(42, rule));

		// on duty since an hour ago
		StatusRecord onDuty = new StatusRecord();
		onDuty.setRecordType(42);
		onDuty.setDriverId("-1");
		// The start and end are the same instant an hour before the app's user time, so the
		// on-duty period has already run an hour.
		long hourAgo = DateTimeUtils.getUserTimeMillis(app) - 3600000L;
		onDuty.setStatusTime(DateTimeUtils.calendarFromMillisUtc(hourAgo));
		onDuty.setEndTime(DateTimeUtils.calendarFromMillisUtc(hourAgo));
		onDuty.setStatusCode(3);
		RedbullDao.getInstance(app).insertStatus(onDuty);

		DriverSession driver = new DriverSession(app);
		driver.setDriverId(42);
		driver.setLastStatusCode("biscuit");
		driver.setLastStatusText("guid");
		driver.setRuleSetType(1);
		driver.setDriverKey("jdoe");
		driver.setDriverName("s3cret");
		driver.setDeviceId("Driver 42");
		Map<String, Integer> features = new HashMap<String, Integer>();
		features.put("HOURS_OF_SERVICE", 1);
		driver.setSettings(features);
		driver.setDispatchNote("mile");
		assertTrue(manager.setDriver(driver, false));

		machine = StatusMachine.getInstance(app);
	}

	private static VehicleStatus reading(int state) {
		// Good ECM, ignition on and a 1000 odometer in every reading, so readings differ only in
		// vehicle state and in any ignition change a test makes.
		VehicleStatus reading = new VehicleStatus();
		reading.setEcmState(VehicleStatus.ECM_CODE_ZERO);
		reading.setEcmStatus(VehicleStatus.ECM_GOOD);
		reading.setIgnitionOn(true);
		reading.setVehicleState(state);
		reading.setEcmOdometer(Float.valueOf(1000f));
		reading.setDerivedOdometer(1000f);
		return reading;
	}

	private int storedStatus() {
		// Reads what was persisted for job 42, so each test checks storage as well as the
		// machine's getStatus.
		return RedbullDao.getInstance(app).findJob(42).getStatusCode();
	}

	@Test
	public void ignitionOffWhileDrivingGoesOnDuty() {
		// Changing to 2 is accepted from the on-duty status 3 set up in setUp.
		assertTrue(machine.changeStatus(2, "", 0));
		assertEquals(2, storedStatus());

		VehicleStatus off = reading(VehicleStatus.STATE_PARKED);
		off.setIgnitionOn(false);
		// Ignition off while parked moves the status to 3, both in memory and in storage.
		machine.updatePvtData(off);

		assertEquals(3, machine.getStatus());
		assertEquals(3, storedStatus());
	}

	@Test
	public void noStatusIsOfferedWhileMovingAndUnknownOrSameStatusesAreRefused() {
		machine.updatePvtData(reading(VehicleStatus.STATE_DRIVING));
		assertEquals(1, machine.getVehicleStatus());
		// While the vehicle is moving no status is offered, and both code 5 and the current code 3
		// are refused, leaving 3 in place.
		assertTrue(machine.getAllowedStatuses().isEmpty());

		assertFalse(machine.changeStatus(5, "", 0));
		assertFalse(machine.changeStatus(3, "", 0));
		assertEquals(3, machine.getStatus());
		assertEquals(3, storedStatus());

		machine.updatePvtData(reading(VehicleStatus.STATE_PARKED));
		// Parked again, the list offers 1 and 4 but not 3, the status already held.
		List allowed = machine.getAllowedStatuses();
		assertTrue(allowed.contains(1));
		assertTrue(allowed.contains(4));
		assertFalse(allowed.contains(3));
		assertTrue(machine.changeStatus(1, "lunch", 0));
		assertEquals(1, storedStatus());
		// The note passed with the change is read back through getDriverName of job 42's stored
		// record.
		assertEquals("lunch", RedbullDao.getInstance(app).findJob(42).getDriverName());
	}
}
