/*
 * Drives the HOS daily log screen under Robolectric for a driver with a complete rule and five
 * statuses: three yesterday and two today. setUp resets shared state and seeds the statuses. Each
 * test opens AtvHosLog through openLog. The day arrows change which day is listed and totalled,
 * and the switch buttons toggle the static graphMode. A list click starts AtvHosRemark for result,
 * and handBack delivers its outcome to the log.
 */
package com.briratro.redbull.android.ui.activity.hos;

import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.DAY;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.HOUR;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.addStatus;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.util.DateTimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The DOT daily log of an HOS driver with statuses on two days, and its remarks. */
@RunWith(RobolectricTestRunner.class)
public class AtvHosLogTest {
	private DriverSession driver;
	private long todayStart;
	private long yesterdayStart;
	private long onDutyAt;
	private long drivingAt;

	@Before
	public void setUp() {
		HosTestSupport.reset();
		// graphMode is static, so it is put back to list mode before each test; the graph test
		// turns it on, and a later test would otherwise open in graph mode.
		AtvHosLog.graphMode = false;
		driver = HosTestSupport.signInHosDriver();
		// The complete rule must be stored first; a driver without a rule is sent from the log
		// into the setup wizard instead, as AtvSetupTest shows.
		assertTrue(driver.updateRule(HosTestSupport.completeRule()));

		long now = System.currentTimeMillis();
		// Day bounds are taken at UTC midnight, so yesterday's totals land on whole hours: for
		// example, 15:00 to the next midnight is exactly 9h.
		todayStart = HosTestSupport.utcMidnight(now);
		yesterdayStart = todayStart - DAY;
		// yesterday: on duty 06:00, driving 07:00, off duty 15:00 (carried into today)
		addStatus(driver, yesterdayStart + 6 * HOUR, 3);
		addStatus(driver, yesterdayStart + 7 * HOUR, 2);
		addStatus(driver, yesterdayStart + 15 * HOUR, 1);
		// today: on duty, then driving, both before now
		onDutyAt = todayStart + (now - todayStart) / 3;
		// Today's statuses sit at one third and two thirds of the time since midnight, so they
		// stay in order. Run at 09:00 UTC, they fall at 03:00 and 06:00, giving 3h off duty and 3h
		// on duty.
		drivingAt = todayStart + 2 * (now - todayStart) / 3;
		addStatus(driver, onDutyAt, 3);
		addStatus(driver, drivingAt, 2);
	}

	private AtvHosLog openLog() {
		// setup runs create, start and resume; idle follows, as it does after every click here,
		// before the test reads state the screen changed.
		AtvHosLog log = Robolectric.buildActivity(AtvHosLog.class).setup().get();
		idle();
		return log;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int statusAt(AtvHosLog log, int row) {
		// Rows of logs are in time order, which is why row 0 of today is the on duty status (3)
		// and row 1 is driving (2).
		return ((StatusRecord) log.logs.get(row)).getStatusCode();
	}

	@Test
	public void logShowsTodayYesterdayAndStopsAtToday() {
		AtvHosLog log = openLog();
		String today = text(log, R.id.control_day_date);

		// today's two statuses, off duty carried in from yesterday until the first
		assertEquals(2, log.logs.size());
		assertEquals(3, statusAt(log, 0));
		assertEquals(2, statusAt(log, 1));
		// The adapter has one row per entry in logs, so the off duty period carried in from
		// yesterday counts in the totals but gets no row.
		assertEquals(2, ((ListView) log.findViewById(R.id.page_hos_log_statuslist)).getAdapter().getCount());
		// On duty runs until driving starts, and off duty counts from midnight up to the first
		// status of the day.
		assertEquals(DateTimeUtils.formatHoursMinutes(drivingAt - onDutyAt), text(log, R.id.page_hos_log_on_duty));
		assertEquals(DateTimeUtils.formatHoursMinutes(onDutyAt - todayStart), text(log, R.id.page_hos_log_off_duty));

		// The left arrow moves to yesterday, whose three statuses are listed and totalled: on duty
		// 06:00-07:00 is 1h, driving 07:00-15:00 is 8h, and off duty 15:00-24:00 is 9h. Nothing
		// before 06:00 is counted, and the last total adds 1h and 8h.
		log.findViewById(R.id.control_day_left).performClick();
		idle();
		assertFalse(today.equals(text(log, R.id.control_day_date)));
		assertEquals(3, log.logs.size());
		assertEquals(1, statusAt(log, 2));
		assertEquals("1h 0m", text(log, R.id.page_hos_log_on_duty));
		assertEquals("8h 0m", text(log, R.id.page_hos_log_driving));
		assertEquals("9h 0m", text(log, R.id.page_hos_log_off_duty));
		assertEquals("0h 0m", text(log, R.id.page_hos_log_sleeper_berth));
		assertEquals("9h 0m", text(log, R.id.page_hos_log_on_duty_plus_driving));

		// The right arrow returns to today, with its date label and two rows again.
		log.findViewById(R.id.control_day_right).performClick();
		idle();
		assertEquals(today, text(log, R.id.control_day_date));
		assertEquals(2, log.logs.size());

		// no day after today
		log.findViewById(R.id.control_day_right).performClick();
		idle();
		assertEquals(today, text(log, R.id.control_day_date));
		assertEquals(2, log.logs.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void graphDrawsOneSegmentPerStatusOnItsRow() {
		AtvHosLog log = openLog();
		// The graph is checked on yesterday, whose statuses sit on fixed hours, rather than on
		// today, whose statuses move with the run time.
		log.findViewById(R.id.control_day_left).performClick();
		idle();
		// The right switch sets the static graphMode and swaps the status list for the graph area.
		log.findViewById(R.id.control_switch_right).performClick();
		assertTrue(AtvHosLog.graphMode);
		assertEquals(android.view.View.VISIBLE, log.findViewById(R.id.page_hos_log_graph_area).getVisibility());
		assertEquals(android.view.View.GONE, log.findViewById(R.id.page_hos_log_statuslist).getVisibility());

		// No window draws the graph here, so it is laid out and drawn by hand onto a 600 by 200
		// bitmap. LEGACY graphics mode makes the canvas shadow a ShadowLegacyCanvas, which records
		// each line with its paint.
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888));
		log.graph.layout(0, 0, 600, 200);
		log.graph.draw(canvas);
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
		// segment lines are the horizontal cyan ones; yesterday has on duty, driving and off duty
		Set<Float> rows = new HashSet<Float>();
		int segments = 0;
		// Only opaque cyan horizontal lines are counted; lines of any other colour, and lines that
		// are not horizontal, are skipped.
		for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = shadow.getDrawnLine(i);
			if (line.paint.getColor() == 0xFF00FFFF && line.startY == line.stopY) {
				segments++;
				rows.add(line.startY);
			}
		}
		// Three segments on three distinct y values mean each status is drawn once, on a row of
		// its own.
		assertEquals(3, segments);
		assertEquals(3, rows.size());

		// The left switch clears graphMode and shows the list again.
		log.findViewById(R.id.control_switch_left).performClick();
		assertFalse(AtvHosLog.graphMode);
		assertEquals(android.view.View.VISIBLE, log.findViewById(R.id.page_hos_log_statuslist).getVisibility());
	}

	private AtvHosRemark openRemarkForFirstRow(AtvHosLog log) {
		ListView list = (ListView) log.findViewById(R.id.page_hos_log_statuslist);
		// Clicking row 0 must start AtvHosRemark for result with request code 101. The remark
		// screen is built from that same intent, so it gets whatever extras the log put in.
		shadowOf(list).performItemClick(0);
		ShadowActivity.IntentForResult started = shadowOf(log).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(101, started.requestCode);
		assertEquals(AtvHosRemark.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(AtvHosRemark.class, started.intent).setup().get();
	}

	private static void handBack(AtvHosLog log, Activity from) {
		// The remark screen must have finished itself; its result code and intent are then
		// delivered to the log, and idle lets the log act on them.
		ShadowActivity shadow = shadowOf(from);
		assertTrue(from.isFinishing());
		shadowOf(log).receiveResult(new Intent(from, AtvHosRemark.class), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	@Test
	public void remarkIsSavedListedAndQueued() {
		AtvHosLog log = openLog();
		AtvHosRemark remark = openRemarkForFirstRow(log);
		EditText notes = (EditText) remark.findViewById(R.id.page_hos_remark_notes);
		notes.setText("Loading dock 4");
		remark.findViewById(R.id.page_hos_remark_save).performClick();
		// Draining every service queued so far means the next getNextStartedService after handBack
		// returns the one started by the saved remark.
		while (shadowOf(HosTestSupport.app()).getNextStartedService() != null) {
			// drop services started while signing in
		}
		handBack(log, remark);

		// The remark is read back through getDriverName, both from the in-memory row and from the
		// store; querying from onDutyAt to onDutyAt selects the stored status at exactly that
		// instant.
		assertEquals("Loading dock 4", ((StatusRecord) log.logs.get(0)).getDriverName());
		List stored = driver.getAllHosLogs(onDutyAt, onDutyAt);
		assertEquals("Loading dock 4", ((StatusRecord) stored.get(0)).getDriverName());
		// Saving a remark queues SvcSyncHosData on the application.
		Intent sync = shadowOf(HosTestSupport.app()).getNextStartedService();
		assertNotNull(sync);
		assertEquals(SvcSyncHosData.class.getName(), sync.getComponent().getClassName());
	}

	@Test
	public void cancelledRemarkLeavesTheStatusAndLongRemarksAreCut() {
		AtvHosLog log = openLog();
		AtvHosRemark remark = openRemarkForFirstRow(log);
		EditText notes = (EditText) remark.findViewById(R.id.page_hos_remark_notes);
		notes.setText("0123456789012345678901234567890123456789012345678901234567890123456789");
		// The typed text is 70 characters, but the field keeps only 60, so the notes are cut as
		// they are entered.
		assertEquals(60, notes.getText().length());
		// Cancel discards the notes, so both the row and the stored status keep an empty remark.
		remark.findViewById(R.id.page_hos_remark_cancel).performClick();
		handBack(log, remark);

		assertEquals("", ((StatusRecord) log.logs.get(0)).getDriverName());
		List stored = driver.getAllHosLogs(onDutyAt, onDutyAt);
		assertEquals("", ((StatusRecord) stored.get(0)).getDriverName());
	}

	@Test
	public void aRemarkThatCannotBeSavedIsNotShown() {
		AtvHosLog log = openLog();
		AtvHosRemark remark = openRemarkForFirstRow(log);
		// the status's row is gone, so the update fails
		((StatusRecord) log.logs.get(0)).setTimestamp(-5L);
		((EditText) remark.findViewById(R.id.page_hos_remark_notes)).setText("Fuel stop");
		// Save finds no stored status at the changed timestamp. On the result, the log leaves the
		// row's remark empty and shows the failure string in an AlertDialog.
		remark.findViewById(R.id.page_hos_remark_save).performClick();
		handBack(log, remark);

		assertEquals("", ((StatusRecord) log.logs.get(0)).getDriverName());
		android.app.AlertDialog shown = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(log.getString(R.string.page_hos_log_change_remark_fail), shadowOf(shown).getMessage().toString());
	}
}
