/*
 * Logs a timecard driver in from the launcher and punches in, then waits until the server holds
 * that one punch. It then adds two punches for yesterday directly to the server's records. The
 * test moves the last history sync back so the history screen fetches again, and checks that
 * today's page shows only the punch in. After one swipe back, yesterday's page must show both
 * times and an 8h 0m punch time.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.host.ws.FleetData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * From the launcher: the timecard driver's history shows today's punch, and a swipe back shows
 * yesterday's day, which only the web-service stand-in held.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvTimecardHistoryTest extends LauncherFixture {

	private String string(int id) {
		return phone.application().getString(id);
	}

	private String shown(int id) {
		// Reads the text of a view on the activity currently on top of the stack, so it follows
		// whichever screen the last tap left open.
		return String.valueOf(((TextView) phone.top().findViewById(id)).getText());
	}

	/** A punch the driver made yesterday on another device, as the server keeps it. */
	private Calendar serverPunch(int type, int hour) {
		// Both server punches fall on yesterday's date at the given whole hour, so 8 and 16 lie
		// exactly eight hours apart.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, -1);
		when.set(Calendar.HOUR_OF_DAY, hour);
		when.set(Calendar.MINUTE, 0);
		when.set(Calendar.SECOND, 0);
		// The same instant is written in UTC for both time fields of the record.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Map<String, String> punch = new LinkedHashMap<String, String>();
		punch.put("doid", "44");
		punch.put("st", String.valueOf(type));
		punch.put("udt", utc.format(when.getTime()));
		punch.put("ldt", utc.format(when.getTime()));
		punch.put("lt", "41.8781");
		punch.put("ln", "-87.6298");
		// Ids continue from the current record count, so after today's single punch the two added
		// punches get ids 2 and 3.
		punch.put("id", String.valueOf(server.data().records(FleetData.TIMECARD).size() + 1));
		server.data().add(FleetData.TIMECARD, punch);
		return when;
	}

	private static String timeOfDay(Calendar when) {
		return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(when.getTime());
	}

	@Test
	public void todaysPunchShowsAndASwipeBackShowsYesterdayFromTheServer() throws Exception {
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);

		// punch in now
		phone.tap("page_timecard_status_control");
		phone.tap(string(R.string.page_timecard_status_picker_submit));
		assertTrue(phone.top() instanceof AtvTimecardStatus);
		assertTrue(phone.waitFor(new Callable() {
			public Object call() {
				return server.data().records(FleetData.TIMECARD).size() == 1;
			}
		}, 20000));

		// yesterday's day reaches the server from elsewhere; the history synced at login is due
		// again once QTY_MIN_TC_HISTORY_UPDATE (15) minutes have passed
		Calendar in = serverPunch(1, 8);
		Calendar out = serverPunch(2, 16);
		// Moving the last update back 16 minutes puts it past the 15-minute interval, so opening
		// the history fetches from the server again.
		TimecardActionCycle.lastUpdate.add(Calendar.MINUTE, -16);

		phone.tap(string(R.string.nav_menu_pebble));
		phone.settle(800);
		phone.tap(string(R.string.nav_menu_group_time_card_history));
		assertTrue(phone.screen(), phone.top() instanceof AtvTimecardHistory);
		List<String> texts = phone.texts();
		assertTrue(phone.screen(), texts.contains(string(R.string.page_timecard_stauts_popup_action_punchin)));
		assertFalse(phone.screen(), texts.contains(string(R.string.page_timecard_stauts_popup_action_punchout)));
		// Yesterday's 8 o'clock time must not appear on today's page.
		assertFalse(phone.screen(), texts.contains(timeOfDay(in)));

		phone.tap("control_day_left");
		texts = phone.texts();
		assertTrue(phone.screen(), texts.contains(new SimpleDateFormat("MMMM d").format(in.getTime())));
		assertTrue(phone.screen(), texts.contains(timeOfDay(in)));
		assertTrue(phone.screen(), texts.contains(timeOfDay(out)));
		assertTrue(phone.screen(), texts.contains(string(R.string.page_timecard_stauts_popup_action_punchout)));
		// From 8:00 to 16:00 with no break gives 8h 0m of punch time and 0h 0m of break time.
		assertEquals("8h 0m", shown(R.id.page_timecard_history_punch_time_value));
		assertEquals("0h 0m", shown(R.id.page_timecard_history_break_duration_value));
	}
}
