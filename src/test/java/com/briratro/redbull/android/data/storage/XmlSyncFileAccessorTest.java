/*
 * Round-trips mixed sync queue items through a file. writeSyncData stores a raw List under a file
 * name in the app context, and readSyncData rebuilds it from that name. The first test fills every
 * setter of six item types with distinct values and expects each element back as its own class, in
 * the original order, with every field equal. The second test checks that nulls come back as null
 * and that an empty string stays empty. Each test writes under its own file name.
 */
package com.briratro.redbull.android.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.data.model.TripSummary;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sync queues are kept on disk by XmlSyncFileAccessor and read back through SyncDataParser,
 * so queued items survive a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlSyncFileAccessorTest {

	/**
	 * T2 - T1 = 3600000 ms, one hour. Start and end fields get different instants, so a swap
	 * between them would fail.
	 */
	private static final long T1 = 1767600000000L;
	private static final long T2 = 1767603600000L;

	@Test
	public void queuedItemsOfEveryKindAreReadBackWhole() {
		Context context = RuntimeEnvironment.getApplication();
		// A raw List is used because the queue mixes unrelated types. The result of the read is
		// cast by position, so order is part of what is checked.
		List queue = new ArrayList();

		DefectReport report = new DefectReport();
		report.setDriverId(42);
		report.setVehicleId("356000000000001");
		report.setTruck("T-7");
		report.setTrailer("TR-3");
		report.setDate(DateTimeUtils.calendarFromMillisUtc(T1));
		report.setDefectFound(true);
		// Angle brackets and an ampersand check that text containing XML markup characters comes
		// back unchanged.
		report.setDefectDetail("brake light <left> & horn");
		queue.add(report);

		// Each field gets a value unlike its neighbours, so a value written under one field and
		// read back under another fails an assertion.
		StatusRecord status = new StatusRecord();
		status.setTimestamp(17L);
		status.setRecordType(42);
		status.setDriverId("356000000000001");
		status.setStatusTime(DateTimeUtils.calendarFromMillisUtc(T1));
		status.setEndTime(DateTimeUtils.calendarFromMillisUtc(T2));
		status.setStatusCode(2);
		status.setFlagged(true);
		status.setLocation("TR-3");
		status.setEndLocation("BOL-1|1|2");
		// 45.5, -73.25 and 1234.5 have exact float forms, which lets the assertions below use a
		// zero delta.
		status.setLatitude(45.5f);
		status.setLongitude(-73.25f);
		status.setVehicleId("1 Main St");
		status.setAccuracy(1234.5f);
		status.setDriverName("remark");
		status.setTruck("edited");
		status.setDefectFound(false);
		status.setTrailer("guid-1");
		// A long past the int range shows that the key is not narrowed on the way through. The
		// Long timestamp of the SyncRequest below does the same.
		status.setDbKey(Long.valueOf(635000000000000000L));
		status.setRuleSetId(Integer.valueOf(98765));
		status.setNote("Carrier");
		status.setBreakTimeUsed(3);
		status.setDriveTimeUsed(100);
		status.setDriveTimeRemaining(560);
		status.setDutyTimeUsed(200);
		status.setCycleRemaining(640);
		status.setCycleDutyUsed(900);
		status.setDrivingLimit(2700);
		status.setDutyLimit(1);
		status.setCycleLimit(2040);
		status.setRestBreakMinutes(7);
		status.setEventCount(Integer.valueOf(43));
		status.setRestTime(2);
		status.setMarker(Character.valueOf('C'));
		status.setLabel("T-7");
		status.setAutomated(1);
		status.setAverageSpeed(Float.valueOf(88.25f));
		status.setWaitingTime(1);
		queue.add(status);

		StatusUpdate update = new StatusUpdate(context);
		update.setId(5001L);
		update.setKind(42);
		update.setStatusCode(Integer.valueOf(7));
		update.setSubStatusCode(Integer.valueOf(150));
		update.setLocation("left at the door");
		update.setVehicle("sig|5001.png");
		update.setTime(DateTimeUtils.calendarFromMillisUtc(T2));
		update.setLatitude(Float.valueOf(45.5f));
		update.setLongitude(Float.valueOf(-73.25f));
		queue.add(update);

		SyncRequest assignment = new SyncRequest();
		assignment.setSequenceNumber(42);
		assignment.setPayload("ABC 123");
		assignment.setStatusCode(Integer.valueOf(9));
		assignment.setTimestamp(Long.valueOf(356000000000001L));
		assignment.setStartTime(DateTimeUtils.calendarFromMillisUtc(T1));
		assignment.setEndTime(DateTimeUtils.calendarFromMillisUtc(T2));
		queue.add(assignment);

		TimecardEvent punch = new TimecardEvent();
		punch.setUserId(42);
		punch.setType(3);
		punch.setStartTime(DateTimeUtils.calendarFromMillisUtc(T1));
		punch.setTime(DateTimeUtils.calendarFromMillisUtc(T2));
		// TimecardEvent takes Double coordinates, StatusUpdate takes Float and StatusRecord takes
		// float, so each of these number types is written and read at least once.
		punch.setLatitude(Double.valueOf(45.5));
		punch.setLongitude(Double.valueOf(-73.25));
		punch.setSynced(true);
		punch.setVehicleId(Integer.valueOf(77));
		punch.setEndVehicleId(Integer.valueOf(76));
		queue.add(punch);

		TripSummary file = new TripSummary();
		file.setDriverName("sig|5001.png");
		file.setVehicleName("/data/sig");
		file.setLocation("bucket");
		file.setDistance(1);
		file.setDuration(2);
		queue.add(file);

		// The write returns true on success. The read that follows uses the same file name in the
		// same context.
		assertTrue(XmlSyncFileAccessor.writeSyncData(context, "sync_test.xml", queue));
		List back = XmlSyncFileAccessor.readSyncData(context, "sync_test.xml");

		// Six items in, six out, in insertion order: positions 0 to 5 hold the report, status,
		// update, assignment, punch and file.
		assertEquals(6, back.size());

		DefectReport r = (DefectReport) back.get(0);
		assertEquals(42, r.getDriverId());
		assertEquals("356000000000001", r.getVehicleId());
		assertEquals("T-7", r.getTruck());
		assertEquals("TR-3", r.getTrailer());
		// Calendars are compared by getTimeInMillis, so only the instant is checked, not the time
		// zone of the rebuilt calendar.
		assertEquals(T1, r.getDate().getTimeInMillis());
		assertTrue(r.isDefectFound());
		assertEquals("brake light <left> & horn", r.getDefectDetail());

		StatusRecord s = (StatusRecord) back.get(1);
		assertEquals(17L, s.getTimestamp());
		assertEquals(42, s.getRecordType());
		assertEquals("356000000000001", s.getDriverId());
		assertEquals(T1, s.getStatusTime().getTimeInMillis());
		assertEquals(T2, s.getEndTime().getTimeInMillis());
		assertEquals(2, s.getStatusCode());
		assertTrue(s.isFlagged());
		assertEquals("TR-3", s.getLocation());
		assertEquals("BOL-1|1|2", s.getEndLocation());
		assertEquals(45.5f, s.getLatitude(), 0f);
		assertEquals(-73.25f, s.getLongitude(), 0f);
		assertEquals("1 Main St", s.getVehicleId());
		assertEquals(1234.5f, s.getAccuracy(), 0f);
		assertEquals("remark", s.getDriverName());
		assertEquals("edited", s.getTruck());
		assertFalse(s.isDefectFound());
		assertEquals("guid-1", s.getTrailer());
		assertEquals(Long.valueOf(635000000000000000L), s.getDbKey());
		assertEquals(Integer.valueOf(98765), s.getRuleSetId());
		assertEquals("Carrier", s.getNote());
		assertEquals(3, s.getBreakTimeUsed());
		assertEquals(100, s.getDriveTimeUsed());
		assertEquals(560, s.getDriveTimeRemaining());
		assertEquals(200, s.getDutyTimeUsed());
		assertEquals(640, s.getCycleRemaining());
		assertEquals(900, s.getCycleDutyUsed());
		assertEquals(2700, s.getDrivingLimit());
		assertEquals(1, s.getDutyLimit());
		assertEquals(2040, s.getCycleLimit());
		assertEquals(7, s.getRestBreakMinutes());
		assertEquals(Integer.valueOf(43), s.getEventCount());
		assertEquals(2, s.getRestTime());
		assertEquals(Character.valueOf('C'), s.getMarker());
		assertEquals("T-7", s.getLabel());
		assertEquals(1, s.getAutomated());
		// Boxed Float, Integer, Long and Character fields compare with equals, so a null read back
		// fails them just as a wrong value would.
		assertEquals(Float.valueOf(88.25f), s.getAverageSpeed());
		assertEquals(1, s.getWaitingTime());

		StatusUpdate u = (StatusUpdate) back.get(2);
		assertEquals(5001L, u.getId());
		assertEquals(42, u.getKind());
		assertEquals(Integer.valueOf(7), u.getStatusCode());
		assertEquals(Integer.valueOf(150), u.getSubStatusCode());
		assertEquals("left at the door", u.getLocation());
		assertEquals("sig|5001.png", u.getVehicle());
		assertEquals(T2, u.getTime().getTimeInMillis());
		assertEquals(Float.valueOf(45.5f), u.getLatitude());
		assertEquals(Float.valueOf(-73.25f), u.getLongitude());

		SyncRequest a = (SyncRequest) back.get(3);
		assertEquals(42, a.getSequenceNumber());
		assertEquals("ABC 123", a.getPayload());
		assertEquals(Integer.valueOf(9), a.getStatusCode());
		assertEquals(Long.valueOf(356000000000001L), a.getTimestamp());
		assertEquals(T1, a.getStartTime().getTimeInMillis());
		assertEquals(T2, a.getEndTime().getTimeInMillis());

		TimecardEvent t = (TimecardEvent) back.get(4);
		assertEquals(42, t.getUserId());
		assertEquals(3, t.getType());
		assertEquals(T1, t.getStartTime().getTimeInMillis());
		assertEquals(T2, t.getTime().getTimeInMillis());
		assertEquals(Double.valueOf(45.5), t.getLatitude());
		assertEquals(Double.valueOf(-73.25), t.getLongitude());
		assertTrue(t.getSynced());
		assertEquals(Integer.valueOf(77), t.getVehicleId());
		assertEquals(Integer.valueOf(76), t.getEndVehicleId());

		TripSummary f = (TripSummary) back.get(5);
		assertEquals("sig|5001.png", f.getDriverName());
		assertEquals("/data/sig", f.getVehicleName());
		assertEquals("bucket", f.getLocation());
		assertEquals(1, f.getDistance());
		assertEquals(2, f.getDuration());
	}

	@Test
	public void nilElementsComeBackAsNullAndEmptyTextStaysEmpty() {
		Context context = RuntimeEnvironment.getApplication();
		List queue = new ArrayList();

		SyncRequest assignment = new SyncRequest();
		assignment.setSequenceNumber(42);
		// Every object field of the request is null and only the int sequence number carries a
		// value, which must survive beside the nulls.
		assignment.setPayload(null);
		assignment.setStatusCode(null);
		assignment.setTimestamp(null);
		assignment.setStartTime(null);
		assignment.setEndTime(null);
		queue.add(assignment);

		StatusUpdate update = new StatusUpdate(context);
		update.setId(1L);
		// An empty string, kept apart from null: it must read back as "". The fields left unset,
		// the vehicle and status code, are expected to read back as null like the time.
		update.setLocation("");
		update.setTime(null);
		queue.add(update);

		assertTrue(XmlSyncFileAccessor.writeSyncData(context, "sync_nil.xml", queue));
		List back = XmlSyncFileAccessor.readSyncData(context, "sync_nil.xml");

		assertEquals(2, back.size());
		SyncRequest a = (SyncRequest) back.get(0);
		assertEquals(42, a.getSequenceNumber());
		// Each nullable field must come back null, not as an empty string, zero or an epoch
		// calendar.
		assertNull(a.getPayload());
		assertNull(a.getStatusCode());
		assertNull(a.getTimestamp());
		assertNull(a.getStartTime());
		assertNull(a.getEndTime());
		StatusUpdate u = (StatusUpdate) back.get(1);
		assertEquals("", u.getLocation());
		assertNull(u.getVehicle());
		assertNull(u.getStatusCode());
		assertNull(u.getTime());
	}
}
