/*
 * Robolectric tests of the job calendar for a signed-in dispatch driver whose jobs 7201 and 7202
 * are synced onto days 10 and 20 of this month. Badges are read by drawing the month view onto
 * BadgeCanvas, which pairs each drawn count with the day number drawn after it. swipe and tapDay
 * send synthetic touch streams to the month view and then drain the main looper. The default
 * locale is saved before each test and restored after, since one test switches to France.
 */
package com.briratro.redbull.android.ui.activity.job;

import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.addJob;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.app;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.dayOfThisMonth;
import static com.briratro.redbull.android.ui.activity.job.JobTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.calendar.FlingableMonthView;
import com.briratro.redbull.android.ui.nav.NavItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The job calendar of a dispatch driver whose jobs fall on two days of this month: the badges,
 * the swipe between months, a tap on a day, and a job added on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvJobCalendarTest {
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		JobTestSupport.setUp();
		JobTestSupport.signIn();
		// The first argument of dayOfThisMonth is the day, which is why badges are later expected
		// on days 10 and 20.
		addJob(7201, 3, dayOfThisMonth(10, 12), "Acme Foods", 41.85, -87.65);
		addJob(7202, 5, dayOfThisMonth(20, 12), "Bolt Hardware", 41.90, -87.70);
		JobTestSupport.syncJobs();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		JobTestSupport.tearDown();
	}

	/** Records the day cells drawn with a count badge: day number to badge text. */
	private static final class BadgeCanvas extends Canvas {
		final Map<String, String> badges = new HashMap<String, String>();
		private String badge;
		/**
		 * Set by a bitmap draw and cleared by the next text, which is then taken as the badge
		 * count.
		 */
		private boolean badgeDrawn;

		BadgeCanvas() {
			// A Canvas needs a bitmap target; 10 by 10 is enough because only the draw calls are
			// recorded, not their pixels.
			super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
			badgeDrawn = true;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// a badge is drawn as its picture and count, then the cell's day number
			if (badgeDrawn) {
				badge = text;
				badgeDrawn = false;
			} else {
				if (badge != null) {
					badges.put(text, badge);
				}
				badge = null;
			}
		}
	}

	/**
	 * Each call draws the view afresh on a new canvas, so the map reflects the jobs the view holds
	 * at that moment.
	 */
	private static Map<String, String> badges(FlingableMonthView view) {
		BadgeCanvas canvas = new BadgeCanvas();
		view.draw(canvas);
		return canvas.badges;
	}

	private static String monthTitle(AtvJobCalendar calendar) {
		return ((TextView) calendar.findViewById(R.id.control_day_date)).getText().toString();
	}

	private static AtvJobCalendar open() {
		AtvJobCalendar calendar = Robolectric.buildActivity(AtvJobCalendar.class).setup().get();
		idle();
		// A width above zero shows layout has run; swipe and tapDay place their touches from the
		// view's size.
		assertTrue(calendar.monthView.getWidth() > 0);
		return calendar;
	}

	/**
	 * Down, two moves at a third and two thirds of the way, then up, 20 ms apart. Swiping from 630
	 * to 70 on a 700-pixel view passes about 443 and 257.
	 */
	private static void swipe(FlingableMonthView view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	/** Taps the cell of the given day of the month shown. */
	private static void tapDay(FlingableMonthView view, int day) {
		Calendar first = view.getDisplayedCalendar();
		// Cells fill a 7-column, 6-row grid from the column of the month's first day, so this
		// offset needs the displayed calendar on day 1. Example: a month starting Wednesday, with
		// Sunday as first weekday, gives (4 - 1 + 7) % 7 = 3. Day 10 then has index 12, column 5,
		// row 1, tapped at 5.5/7 of the width and 1.5/6 of the height.
		int index = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
		float x = (index % 7 + 0.5f) * view.getWidth() / 7f;
		float y = (index / 7 + 0.5f) * view.getHeight() / 6f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
		// Moves the looper clock on by a second, not just idling, so click handling posted with a
		// delay runs before the test checks for a started screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void theJobMenuOpensTheCalendar() {
		AtvJobList.mapEnabled = false;
		AtvJobList list = Robolectric.buildActivity(AtvJobList.class).setup().get();
		idle();
		ViewGroup menu = (ViewGroup) list.findViewById(R.id.menu_nav_list_layout);
		View calendarRow = null;
		// Rows are matched by their NavItem title, not by position; if none matched, calendarRow
		// stays null and the click below throws.
		for (int i = 0; i < menu.getChildCount(); i++) {
			Object item = menu.getChildAt(i).getTag();
			if (item instanceof NavItem && ((NavItem) item).getTitle().equals(list.getString(R.string.nav_menu_group_work_order_calendar))) {
				calendarRow = menu.getChildAt(i);
			}
		}
		calendarRow.performClick();
		assertEquals(AtvJobCalendar.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsThisMonthWithABadgeOnBothDaysAndSwipesBetweenMonths() {
		AtvJobCalendar calendar = open();
		Calendar now = Calendar.getInstance();
		SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy");
		assertEquals(now.get(Calendar.MONTH), calendar.monthView.getDisplayedCalendar().get(Calendar.MONTH));
		assertEquals(title.format(now.getTime()), monthTitle(calendar));
		assertEquals(calendar.getString(R.string.nav_menu_group_work_order_calendar),
				((TextView) calendar.findViewById(R.id.control_action_bar_title)).getText().toString());
		Map<String, String> badges = badges(calendar.monthView);
		assertEquals(2, badges.size());
		assertEquals("1", badges.get("10"));
		assertEquals("1", badges.get("20"));

		int width = calendar.monthView.getWidth();
		swipe(calendar.monthView, width * 0.9f, width * 0.1f);
		// Setting day 1 first makes next the first of the following month; only its month and
		// title are compared.
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(next.get(Calendar.MONTH), calendar.monthView.getDisplayedCalendar().get(Calendar.MONTH));
		assertEquals(title.format(next.getTime()), monthTitle(calendar));
		// Both jobs lie in this month, so the next month draws no badge.
		assertEquals(0, badges(calendar.monthView).size());

		swipe(calendar.monthView, width * 0.1f, width * 0.9f);
		assertEquals(now.get(Calendar.MONTH), calendar.monthView.getDisplayedCalendar().get(Calendar.MONTH));
		assertEquals(title.format(now.getTime()), monthTitle(calendar));
	}

	@Test
	public void aDayWithJobsOpensItsJobsAndADayWithoutOpensNothing() {
		AtvJobCalendar calendar = open();
		// Day 15 has no job, so the tap must start nothing.
		tapDay(calendar.monthView, 15);
		assertNull(shadowOf(calendar).getNextStartedActivity());

		tapDay(calendar.monthView, 10);
		Intent started = shadowOf(calendar).getNextStartedActivity();
		assertEquals(AtvJobList.class.getName(), started.getComponent().getClassName());
		// Day 10 opens the job list flagged FROM_CALENDAR and leaves only job 7201 in the
		// application's shared events list.
		assertTrue(started.getBooleanExtra("FROM_CALENDAR", false));
		List events = ((AppUIShareData) app()).getEvents();
		assertEquals(1, events.size());
		assertEquals(7201, ((DutyStatus) events.get(0)).getLogId());

		AtvJobList.mapEnabled = false;
		AtvJobList list = Robolectric.buildActivity(AtvJobList.class, started).setup().get();
		idle();
		ListView view = (ListView) list.findViewById(R.id.page_job_list_listview);
		// The list built from that intent shows two rows, with job 7201 at position 1.
		assertEquals(2, view.getAdapter().getCount());
		assertEquals(7201, ((DutyStatus) view.getAdapter().getItem(1)).getLogId());
	}

	@Test
	public void aJobAddedOnTheServerShowsItsBadgeAfterTheSync() {
		AtvJobCalendar calendar = open();
		assertNull(badges(calendar.monthView).get("25"));
		// The calendar stays open while a third job is synced onto day 25; the next draw shows its
		// badge beside the other two.
		addJob(7203, 4, dayOfThisMonth(25, 12), "City Works", 41.88, -87.63);
		JobTestSupport.syncJobs();
		assertEquals("1", badges(calendar.monthView).get("25"));
		assertEquals(3, badges(calendar.monthView).size());
	}

	@Test
	public void theSelectedWeekdayIsHighlightedWhenTheWeekStartsOnMonday() {
		// In the French locale, weeks start on Monday.
		Locale.setDefault(Locale.FRANCE);
		AtvJobCalendar calendar = open();
		Calendar sunday = Calendar.getInstance();
		sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		calendar.monthView.setSelectedDate(sunday.getTime());
		// The Sunday label, last in the header, must take this colour, and Monday's label at index
		// 0 must not.
		int highlight = calendar.getResources().getColor(R.color.weekday_highlight);
		// the labels run Monday to Sunday: Sunday is the last one
		assertEquals(highlight, ((TextView) calendar.weekdayHeader.getChildAt(6)).getCurrentTextColor());
		assertTrue(highlight != ((TextView) calendar.weekdayHeader.getChildAt(0)).getCurrentTextColor());
	}
}
