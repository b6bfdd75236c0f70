/*
 * Drives DriverSession's hours-of-service figures from status rows written straight to the DAO, at
 * times measured back from the app's user clock. Each test builds a session with driver(), inserts
 * status changes oldest first, calls selectRuleSet and reads the remaining and used minutes. The
 * first test also runs the rule pass twice and collects the warning broadcasts it sends.
 */
package com.briratro.redbull.android.data.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briratro.redbull.android.data.database.RedbullDao;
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
 * Hours-of-service rules over a driver's stored status changes: drive, duty window and cycle time
 * used and left, and the warnings raised as a limit nears.
 */
@RunWith(RobolectricTestRunner.class)
public class HosRegulationTest {

	private AppUIShareData app;
	private long now;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		app = (AppUIShareData) RuntimeEnvironment.getApplication();
		// All status times are offsets from this one reading, and assertMinutes allows one minute
		// either way around the values derived from it.
		now = DateTimeUtils.getUserTimeMillis(app);
	}

	/**
	 * Builds a session for driver 7, the same value status() writes with setRecordType, with the
	 * HOURS_OF_SERVICE feature at 1. updateRule must accept the rule or the test fails here.
	 */
	private DriverSession driver(int ruleSetType) {
		DriverSession session = new DriverSession(app);
		session.setDriverId(7);
		session.setDeviceId("Driver 7");
		session.setRuleSetType(ruleSetType);
		Map<String, Integer> features = new HashMap<String, Integer>();
		features.put("HOURS_OF_SERVICE", 1);
		session.setSettings(features);
		RuleRecord rule = new RuleRecord();
		rule.setName("T-7");
		rule.setCode("Carrier");
		rule.setDescription("98765");
		rule.setEnabled(Boolean.TRUE);
		rule.setMaxHours(Integer.valueOf(0));
		rule.setMinHours(Integer.valueOf(0));
		rule.setResetHours(Integer.valueOf(-1));
		rule.setTimezone("TR-3");
		rule.setBreaks(new PeriodHistory());
		assertTrue(session.updateRule(rule));
		return session;
	}

	/**
	 * Start and end are both set to now minus the given minutes, converted with
	 * TimeConstants.MILLIS_PER_MINUTE.
	 */
	private void status(int code, long minutesAgo) {
		StatusRecord record = new StatusRecord();
		record.setRecordType(7);
		record.setDriverId("356000000000001");
		record.setStatusTime(DateTimeUtils.calendarFromMillisUtc(now - minutesAgo * TimeConstants.MILLIS_PER_MINUTE));
		record.setEndTime(DateTimeUtils.calendarFromMillisUtc(now - minutesAgo * TimeConstants.MILLIS_PER_MINUTE));
		record.setStatusCode(code);
		RedbullDao.getInstance(app).insertStatus(record);
	}

	private static void assertMinutes(int expected, int actual) {
		// With an expected 645, the check passes for 644, 645 or 646 and fails for 643.
		assertTrue("expected " + expected + " minutes, got " + actual, Math.abs(expected - actual) <= 1);
	}

	private List<Integer> warnings() {
		List<Integer> types = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Only broadcasts with the warning action are kept, and a missing type extra shows up
			// as -1.
			if ("com.briratro.redbull.android.Warning".equals(intent.getAction())) {
				types.add(intent.getIntExtra("com.briratro.redbull.android.Warning.Type", -1));
			}
		}
		return types;
	}

	@Test
	public void aDayOfStatusChangesGivesTimeLeftAndWarnsNearTheDriveLimit() throws Exception {
		app.setEnabled(true);
		DriverSession session = driver(1);
		status(1, 24 * 60);
		status(3, 11 * 60);
		status(2, 10 * 60 + 45);

		session.selectRuleSet();

		// drive 10h45 of 11h, duty 11h of the 14h window, cycle 11h of 60h
		assertMinutes(645, session.getDrivingRemaining());
		assertMinutes(15, session.getOnDutyRemaining());
		assertMinutes(660, session.getShiftRemaining());
		assertMinutes(180, session.getBreakRemaining());
		// 3600 - 660 = 2940 minutes: the value getCycleUsed must return is the 60h cycle less the
		// 11h counted.
		assertMinutes(3600 - 660, session.getCycleUsed());

		// the clock tick's rule pass, run once the clock has moved on
		session.isRuleSetActive();
		Thread.sleep(5);
		// Warnings are read only after this second pass. Type 3 must be among them, and 4 and 6
		// must be absent.
		session.isRuleSetActive();
		List<Integer> types = warnings();
		assertTrue(types.toString(), types.contains(3));
		assertFalse(types.contains(6));
		assertFalse(types.contains(4));
	}

	@Test
	public void tenHoursOffDutyStartANewShiftButStayInTheCycle() {
		DriverSession session = driver(1);
		status(3, 30 * 60);
		status(2, 29 * 60);
		status(1, 20 * 60);
		// Code 3 from 30h to 29h ago and code 2 until 20h ago give the 10h of duty. Code 1 then
		// runs 19h before the last hour of code 3.
		status(3, 60);

		session.selectRuleSet();

		assertMinutes(0, session.getDrivingRemaining());
		assertMinutes(60, session.getShiftRemaining());
		assertMinutes(660, session.getOnDutyRemaining());
		// 10h of duty yesterday and 1h today count toward the cycle
		assertMinutes(3600 - 660, session.getCycleUsed());
	}

	@Test
	public void theEightDayCycleRaisesTheCycleLimit() {
		DriverSession session = driver(1);
		status(1, 24 * 60);
		status(3, 60);
		// A copy of the current rule is changed and stored with updateRule. Its enabled flag set
		// to false is what the assertions tie to the 70h limit.
		RuleRecord eightDays = session.getCurrentRule().copy();
		eightDays.setEnabled(Boolean.FALSE);
		assertTrue(session.updateRule(eightDays));

		session.selectRuleSet();

		assertEquals(70 * 60, session.getDailyLimit());
		// 70 * 60 - 60 = 4140: the 70h limit less the one hour of code 3.
		assertMinutes(70 * 60 - 60, session.getCycleUsed());
	}
}
