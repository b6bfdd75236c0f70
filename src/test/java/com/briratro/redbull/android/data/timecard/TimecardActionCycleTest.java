/*
 * Runs TimecardActionCycle through punches for user 42 on one local day, each punch typed by an
 * integer code. The formatted totals are checked both on the live cycle and on a cycle rebuilt
 * from the stored day. addEvent takes the context and the event and reports whether the event was
 * taken. A new cycle built from the context picks up the open cycle's stored events, and after a
 * type 2 punch such a cycle starts empty.
 */
package com.briratro.redbull.android.data.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.host.start.Phone;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A day's timecard: punch in, break, end of break and punch out give the worked and break totals.
 */
@RunWith(RobolectricTestRunner.class)
public class TimecardActionCycleTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Uses a calendar in the default time zone, with seconds and milliseconds zeroed so that
	 * durations come out in whole minutes.
	 */
	private static Calendar at(int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.set(2026, Calendar.JANUARY, 5, hour, minute, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}

	private static TimecardEvent punch(int type, Calendar time) {
		// Each punch uses the same instant for its start time and its time.
		return new TimecardEvent(42, type, time, time, Double.valueOf(45.5), Double.valueOf(-73.25));
	}

	@Test
	public void punchInBreakAndPunchOutGiveWorkedAndBreakTotals() {
		TimecardActionCycle cycle = new TimecardActionCycle(context);
		assertTrue(cycle.addEvent(context, punch(1, at(8, 0))));
		assertTrue(cycle.addEvent(context, punch(3, at(12, 0))));
		assertTrue(cycle.addEvent(context, punch(4, at(12, 30))));
		assertTrue(cycle.addEvent(context, punch(2, at(17, 0))));

		// From 8:00 to 17:00 is 9h. Taking off the 30 minutes from type 3 at 12:00 to type 4 at
		// 12:30 gives 8h 30m.
		assertEquals("8h 30m", cycle.getWorkedTime(true, false));
		assertEquals("0h 30m", cycle.getBreakTime(true, false));
		assertEquals("0h 0m", cycle.getRestTime(true, false));

		// the stored day gives the same totals
		List day = TimecardActionCycle.loadEvents(context, at(10, 0));
		// Any time inside the day selects it: 10:00 loads all four punches, which buildCycle then
		// turns back into a cycle for user 42.
		assertEquals(4, day.size());
		TimecardActionCycle stored = TimecardActionCycle.buildCycle(42, context, day);
		assertEquals("8h 30m", stored.getWorkedTime(true, false));
		assertEquals("0h 30m", stored.getBreakTime(true, false));
	}

	@Test
	public void theOpenCycleIsLoadedBackUntilThePunchOut() {
		TimecardActionCycle cycle = new TimecardActionCycle(context);
		cycle.addEvent(context, punch(1, at(8, 0)));
		cycle.addEvent(context, punch(5, at(11, 0)));

		List open = new TimecardActionCycle(context).getEvents();
		assertEquals(2, open.size());
		assertEquals(5, ((TimecardEvent) open.get(1)).getType());
		assertEquals(5, TimecardActionCycle.loadLastEvent(context).getType());

		cycle.addEvent(context, punch(6, at(11, 45)));
		cycle.addEvent(context, punch(2, at(16, 0)));
		// The 45 minutes from type 5 at 11:00 to type 6 at 11:45 are what getRestTime reports.
		assertEquals("0h 45m", cycle.getRestTime(true, false));
		// after the punch out a new cycle starts empty
		assertEquals(0, new TimecardActionCycle(context).getEvents().size());
		assertNull(RedbullDao.getInstance(context).listFeatures());
	}
}
