/*
 * Drives the timecard status screen through the simulated phone after logging in a timecard
 * driver. It taps the status tile, the popup of actions and the time picker, then checks the tile
 * text, the events stored on the phone, the records the server received and the day summary. punch
 * builds on pick: pick opens the picker with the chosen action, and punch may step the day back,
 * sets hour and minute, and submits. The yesterday field is written by the day test and read by
 * punch, so it must be set before the first punch. setUp gives the location manager a GPS fix
 * before login, and the day test expects that position on every uploaded punch.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.host.ws.FleetData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * From the launcher, a timecard driver of the web-service stand-in (tbrown): the status screen,
 * the popup of next actions, the time picker and the day summary, with each punch uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvTimecardStatusTest extends LauncherFixture {

	@Before
	public void setUp() throws Exception {
		// the phone's last GPS fix
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The day test asserts these same coordinates on each uploaded record, so a change here
		// must be made there too.
		fix.setLatitude(41.8781);
		fix.setLongitude(-87.6298);
		fix.setTime(System.currentTimeMillis());
		// The fix is placed before logIn, so it is already there when the first punch is made.
		shadowOf((LocationManager) phone.application().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);
	}

	private String string(int id) {
		return phone.application().getString(id);
	}

	/**
	 * The view must be a TextView on the top screen; another view type throws ClassCastException.
	 */
	private String shown(int id) {
		return String.valueOf(((TextView) phone.top().findViewById(id)).getText());
	}

	/** Taps the status tile, then the action in the popup unless it returns by itself. */
	private AtvTimecardStatusPicker pick(String action) throws Exception {
		phone.tap("page_timecard_status_control");
		// When the popup offers a single action it opens the picker by itself, as the first test
		// shows, so the action is tapped only if the picker is not already on top.
		if (!(phone.top() instanceof AtvTimecardStatusPicker)) {
			phone.tap(action);
		}
		// Waits up to 5 s; phone.screen() is the assertion message, so a failure reports what is
		// on screen.
		AtvTimecardStatusPicker picker = phone.waitForScreen(AtvTimecardStatusPicker.class, 5000);
		assertNotNull(phone.screen(), picker);
		// The picker's title must be the action's text, which confirms the popup passed on the
		// right choice.
		assertEquals(action, shown(R.id.page_timecard_status_picker_title));
		return picker;
	}

	/** Picks the action at minute-of-day (of yesterday in the first minutes of a day) and taps OK. */
	private void punch(String action, int minuteOfDay) throws Exception {
		pick(action);
		// Moves the picker's day back one, for punches that fall late on the previous day.
		if (yesterday) {
			phone.tap("control_day_left");
		}
		TimePicker time = (TimePicker) phone.top().findViewById(R.id.page_timecard_status_picker_timepicker);
		// For example, minuteOfDay 605 gives hour 10 and minute 5.
		time.setHour(minuteOfDay / 60);
		time.setMinute(minuteOfDay % 60);
		phone.tap(string(R.string.page_timecard_status_picker_submit));
	}

	/**
	 * Polls until the server holds at least count timecard records, giving up after 60 s and
	 * returning false so the caller's assertTrue fails.
	 */
	private boolean uploaded(final int count) throws Exception {
		return phone.waitFor(new Callable() {
			public Object call() {
				return server.data().records(FleetData.TIMECARD).size() >= count;
			}
		}, 60000);
	}

	private static long millis(Map<String, String> record) throws Exception {
		// The pattern stops at seconds and is read as UTC, so the result is in whole seconds; this
		// is why the day test truncates stored times before comparing.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return utc.parse(record.get("udt")).getTime();
	}

	private static String hoursMinutes(long millis) {
		// For example, 5,400,000 ms gives "1h 30m"; hours are not wrapped at 24.
		return (millis / 3600000) + "h " + (millis / 60000 % 60) + "m";
	}

	private boolean yesterday;

	private String tile() {
		return shown(R.id.control_status_text);
	}

	@Test
	public void afterLoginNothingIsPunchedAndThePopupGoesStraightToPunchIn() throws Exception {
		assertTrue(phone.top() instanceof AtvTimecardStatus);
		assertEquals(string(R.string.page_timecard_stauts_popup_action_tap_to_punchin), tile());
		assertEquals("--:--:--", shown(R.id.page_timecard_status_punchedin_duration));

		// the popup's only choice is Punch in: it answers by itself and the picker opens
		phone.tap("page_timecard_status_control");
		assertEquals(Arrays.asList(AtvTimecardStatus.class, AtvTimecardStatusPicker.class), phone.screens());
		assertEquals(string(R.string.page_timecard_stauts_popup_action_punchin), shown(R.id.page_timecard_status_picker_title));
	}

	@Test
	public void aDayOfPunchesFollowsOnTheTileReachesTheServerAndEndsInTheSummary() throws Exception {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// the four punches a few minutes apart, earlier today or else late yesterday
		yesterday = minute < 8;
		// Before minute 8 of the day there is little room for four spaced punches, so all four
		// move to the last hour of yesterday, counting back from minute 1439.
		if (yesterday) {
			// Shifting now as well makes loadEvents and the summary date look at yesterday.
			now.add(Calendar.DAY_OF_MONTH, -1);
			minute = 24 * 60 - 1;
		}
		// Punches fall at a quarter-span apart. At 14:00 the minute is 840 and the span 240,
		// giving punches at 600, 660, 720 and 780 (10:00 to 13:00). At 00:20 the span is 20,
		// giving 0, 5, 10 and 15.
		int span = Math.min(minute, 240);

		punch(string(R.string.page_timecard_stauts_popup_action_punchin), minute - span);
		assertTrue(phone.top() instanceof AtvTimecardStatus);
		assertEquals(string(R.string.page_timecard_stauts_popup_action_punchin), tile());

		punch(string(R.string.page_timecard_stauts_popup_action_startbreak), minute - span * 3 / 4);
		assertEquals(string(R.string.page_timecard_stauts_popup_action_startbreak), tile());
		punch(string(R.string.page_timecard_stauts_popup_action_finishbreak), minute - span / 2);
		// Once the break is finished, the tile goes back to the punch-in text.
		assertEquals(string(R.string.page_timecard_stauts_popup_action_punchin), tile());
		// The break duration is read here, because punching out replaces this screen with the
		// summary.
		String breakShown = shown(R.id.page_timecard_status_break_duration);

		punch(string(R.string.page_timecard_stauts_popup_action_punchout), minute - span / 4);
		assertNotNull(phone.screen(), phone.waitForScreen(AtvTimecardSummary.class, 5000));
		assertTrue(uploaded(4));

		// each punch is kept and reached the server in order, with the phone's position (one a
		// sync pass)
		List stored = TimecardActionCycle.loadEvents(phone.application(), now);
		List<Map<String, String>> sent = server.data().records(FleetData.TIMECARD);
		assertEquals(4, stored.size());
		assertEquals(4, sent.size());
		// These are the status codes expected in punch order (in, break start, break end, out);
		// the summary loop below uses the same codes.
		String[] types = { "1", "3", "4", "2" };
		long[] at = new long[4];
		for (int i = 0; i < 4; i++) {
			at[i] = ((TimecardEvent) stored.get(i)).getTime().getTimeInMillis();
			assertEquals("44", sent.get(i).get("doid"));
			assertEquals(types[i], sent.get(i).get("st"));
			// The stored time is cut to whole seconds to match the seconds-only udt; for example,
			// 61,234 ms becomes 61,000.
			assertEquals(at[i] / 1000 * 1000, millis(sent.get(i)));
			assertEquals(41.8781, Double.parseDouble(sent.get(i).get("lt")), 1e-6);
			assertEquals(-87.6298, Double.parseDouble(sent.get(i).get("ln")), 1e-6);
		}
		Calendar punchedIn = Calendar.getInstance();
		punchedIn.setTimeInMillis(at[0]);
		// The first stored punch must land on the minute set in the picker, read in the device's
		// zone.
		assertEquals(minute - span, punchedIn.get(Calendar.HOUR_OF_DAY) * 60 + punchedIn.get(Calendar.MINUTE));

		long breakMillis = at[2] - at[1];
		// The status screen shows the break as HH:MM:SS; for example, 900,000 ms gives "00:15:00".
		assertEquals(String.format("%02d:%02d:%02d", breakMillis / 3600000, breakMillis / 60000 % 60, breakMillis / 1000 % 60), breakShown);

		// the summary shows the day's totals and its four punches
		long worked = at[1] - at[0] + at[3] - at[2];
		// Worked time counts both sides of the break but not the break itself. With punches at
		// 10:00, 11:00, 12:00 and 13:00 it is "2h 0m", and the break is "1h 0m".
		assertEquals(hoursMinutes(worked), shown(R.id.page_timecard_status_summary_punch_duration_value));
		assertEquals(hoursMinutes(breakMillis), shown(R.id.page_timecard_status_summary_break_duration_value));
		// No lunch was punched, so the lunch total stays at zero.
		assertEquals("0h 0m", shown(R.id.page_timecard_status_summary_lunch_duration_value));
		List<String> texts = phone.texts();
		// The summary must show the day's date in the US medium date format.
		assertTrue(phone.screen(), texts.contains(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, java.util.Locale.US).format(now.getTime())));
		for (int type : new int[] { 1, 3, 4, 2 }) {
			assertTrue(phone.screen(), texts.contains(com.briratro.redbull.android.util.AppUtils.getTimecardActionText(phone.application(), type)));
		}

		// OK closes it; the status screen starts a new day
		phone.tap(phone.top().findViewById(R.id.page_timecard_status_summary_ok_button));
		assertTrue(phone.top() instanceof AtvTimecardStatus);
		assertEquals(string(R.string.page_timecard_stauts_popup_action_tap_to_punchin), tile());
	}

	@Test
	public void aPunchTimeThePickerDoesNotAllowIsRefusedWithItsMessage() throws Exception {
		pick(string(R.string.page_timecard_stauts_popup_action_punchin));
		// tomorrow is in the future
		phone.tap("control_day_right");
		// Submits with the picker set to a future day.
		phone.tap(string(R.string.page_timecard_status_picker_submit));

		assertTrue(phone.screen(), phone.texts().contains(string(R.string.page_timecard_status_picker_invalid_time)));
		// Exactly one dialog is open and the picker stays on top, so a refused time does not close
		// the picker.
		assertTrue(phone.screen(), phone.dialogs().size() == 1 && phone.top() instanceof AtvTimecardStatusPicker);
		// Nothing was stored locally.
		assertEquals(null, TimecardActionCycle.loadLastEvent(phone.application()));
		// Lets a second pass, so any upload that had been queued would have reached the server
		// before the empty check.
		phone.settle(1000);
		assertTrue(server.data().records(FleetData.TIMECARD).isEmpty());
	}
}
