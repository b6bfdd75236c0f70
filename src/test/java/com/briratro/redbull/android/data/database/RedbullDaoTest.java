/*
 * Checks the DAO singleton's status queries. Rows go in out of time order and are read back by the
 * value set with setRecordType and an inclusive millisecond range, by id, and as the latest row at
 * or before a moment. Rows differ only in that value, their time and two codes, so each assertion
 * turns on those alone.
 */
package com.briratro.redbull.android.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.host.start.Phone;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * STATUS rows kept by RedbullDao: a driver's day of status changes, in time order, and edits.
 */
@RunWith(RobolectricTestRunner.class)
public class RedbullDaoTest {

	private static final long DAY = 1767571200000L; // 2026-01-05 00:00 UTC
	private static final long HOUR = 3600000L;

	private RedbullDao dao;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		dao = RedbullDao.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The first argument is stored with setRecordType and is the value both queries filter on (7
	 * against 8 below). The last argument goes to setAutomated, and rows with a nonzero value
	 * there are left out of both queries.
	 */
	private static StatusRecord record(int driverId, long time, int code, int eventCode) {
		StatusRecord status = new StatusRecord();
		status.setRecordType(driverId);
		status.setDriverId("356000000000001");
		status.setStatusTime(DateTimeUtils.calendarFromMillisUtc(time));
		status.setEndTime(DateTimeUtils.calendarFromMillisUtc(time));
		status.setStatusCode(code);
		status.setAutomated(eventCode);
		return status;
	}

	@Test
	public void aDaysStatusesComeBackInTimeOrderAndAnEditUpdatesTheRow() {
		dao.insertStatus(record(7, DAY + 10 * HOUR, 3, 0));
		long drivingId = dao.insertStatus(record(7, DAY + 12 * HOUR, 2, 0));
		dao.insertStatus(record(7, DAY + 8 * HOUR, 1, 0));
		// another day, another driver, an hourly record: all left out
		dao.insertStatus(record(7, DAY + 30 * HOUR, 3, 0));
		dao.insertStatus(record(8, DAY + 9 * HOUR, 2, 0));
		dao.insertStatus(record(7, DAY + 11 * HOUR, 2, 1));

		// The end bound is one millisecond before the next day, so the 30h row falls outside. Rows
		// come back as 8h, 10h, 12h although they were inserted as 10h, 12h, 8h.
		List<StatusRecord> day = dao.listStatusesInRange(7, DAY, DAY + 24 * HOUR - 1);
		assertEquals(3, day.size());
		assertEquals(DAY + 8 * HOUR, day.get(0).getStatusTime().getTimeInMillis());
		assertEquals(1, day.get(0).getStatusCode());
		assertEquals(3, day.get(1).getStatusCode());
		assertEquals(2, day.get(2).getStatusCode());
		// The id that insertStatus returned reads back as getTimestamp, which is why updateStatus
		// is given that field.
		assertEquals(drivingId, day.get(2).getTimestamp());

		StatusRecord edited = day.get(2);
		edited.setStatusCode(4);
		edited.setDriverName("slept in the cab");
		assertTrue(dao.updateStatus(edited.getTimestamp(), edited));

		StatusRecord again = dao.findStatusById(drivingId);
		assertEquals(4, again.getStatusCode());
		assertEquals("slept in the cab", again.getDriverName());
		// Still three rows: the edit rewrote the existing row rather than adding one.
		assertEquals(3, dao.listStatusesInRange(7, DAY, DAY + 24 * HOUR - 1).size());
	}

	@Test
	public void latestStatusAtATimeSkipsLaterAndAutomatedRecords() {
		dao.insertStatus(record(7, DAY + 8 * HOUR, 1, 0));
		dao.insertStatus(record(7, DAY + 9 * HOUR, 3, 2));
		dao.insertStatus(record(7, DAY + 10 * HOUR, 2, 0));

		// At 9h plus 1 ms the 9h row is the newest, but its automated value is 2, so the 8h row
		// with code 1 is returned. At exactly 10h the bound is inclusive.
		assertEquals(1, dao.findLatestStatus(7, DAY + 9 * HOUR + 1).getStatusCode());
		assertEquals(2, dao.findLatestStatus(7, DAY + 10 * HOUR).getStatusCode());
		assertNull(dao.findLatestStatus(7, DAY + 8 * HOUR - 1));
		assertEquals(2, dao.findJob(7).getStatusCode());
	}
}
