/*
 * Checks DateTimeUtils on parsing server UTC timestamps and formatting them as ISO text, compact
 * digits and durations. It also checks shifting a UTC time into a driver's zone, where the
 * RuleEntry's active flag decides whether daylight time applies, and shifting back. The last test
 * checks the relative-date text for today. zone builds that RuleEntry from a zone label and the
 * flag.
 */
package com.briratro.redbull.android.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.briratro.redbull.android.data.hos.RuleEntry;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateTimeUtilsTest {

	private static RuleEntry zone(String label, boolean dst) {
		RuleEntry zone = new RuleEntry();
		zone.setLabel(label);
		zone.setActive(dst);
		return zone;
	}

	@Test
	public void parsesAndFormatsServerTimestampsAsUtc() {
		Calendar time = DateTimeUtils.parseUtcTimestamp("2024-03-10T12:34:56.123Z");
		// Fractional seconds and the Z are dropped, since the formatted text stops at whole
		// seconds.
		assertEquals("2024-03-10T12:34:56", DateTimeUtils.formatIsoTimestamp(time));
		assertEquals("20240310123456", DateTimeUtils.formatCompactTimestamp(time));
		assertEquals("3h 42m", DateTimeUtils.formatHoursMinutes((3 * 60 + 42) * 60000L));
		// 26 h 5 min splits off a day, giving "1d 2h 5m".
		assertEquals("1d 2h 5m", DateTimeUtils.formatDurationShort(((24 + 2) * 60 + 5) * 60000L));
	}

	@Test
	public void shiftsToTheDriversZoneOnTheDstDay() {
		// 10 March 2024: New York goes to daylight time at 07:00 UTC
		RuleEntry withDst = zone("America/New_York", true);
		RuleEntry withoutDst = zone("America/New_York", false);
		Calendar before = DateTimeUtils.parseUtcTimestamp("2024-03-10T06:30:00");
		Calendar after = DateTimeUtils.parseUtcTimestamp("2024-03-10T12:00:00");

		// Before the switch both rules agree: 06:30 UTC less five hours is 01:30.
		assertEquals(1, DateTimeUtils.shiftToZoneTime(before, withDst).get(Calendar.HOUR_OF_DAY));
		assertEquals(1, DateTimeUtils.shiftToZoneTime(before, withoutDst).get(Calendar.HOUR_OF_DAY));
		// After the switch, daylight time takes four hours off 12:00 UTC, giving 8.
		assertEquals(8, DateTimeUtils.shiftToZoneTime(after, withDst).get(Calendar.HOUR_OF_DAY));
		// a driver who keeps standard time stays on it after the switch
		assertEquals(7, DateTimeUtils.shiftToZoneTime(after, withoutDst).get(Calendar.HOUR_OF_DAY));
		// Some Java time formats put a narrow no-break space before AM/PM, so it is turned into an
		// ordinary space before comparing.
		assertEquals("8:00 AM", DateTimeUtils.formatTimeInZone(after, withDst).replace('\u202f', ' '));
		assertEquals("03/10/2024", DateTimeUtils.formatNumericDateInZone(after, withDst));

		// and back to UTC
		assertEquals(after.getTimeInMillis(),
				DateTimeUtils.shiftFromZoneTime(DateTimeUtils.shiftToZoneTime(after, withoutDst), withoutDst).getTimeInMillis());
	}

	@Test
	public void todayIsTodayOnlyInThisYear() {
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		// A date from last year must not end with the "today" text, while the current date must.
		String text = DateTimeUtils.formatRelativeDate(app, lastYear);
		assertEquals(false, text.endsWith(app.getString(com.briratro.redbull.android.R.string.date_util_today)));
		assertEquals(true, DateTimeUtils.formatRelativeDate(app, Calendar.getInstance())
				.endsWith(app.getString(com.briratro.redbull.android.R.string.date_util_today)));
	}
}
