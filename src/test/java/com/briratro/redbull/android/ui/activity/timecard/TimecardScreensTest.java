package com.briratro.redbull.android.ui.activity.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TimePicker;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.host.ws.FleetData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * A timecard driver of the web-service stand-in from the start: status tile, popup, picker,
 * summary and the uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class TimecardScreensTest extends LauncherFixture {

	@Before
	public void setUp() throws Exception {
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);
	}

	private String string(int id) {
		return phone.application().getString(id);
	}

	/** Taps the tile, picks the action in the popup if it asks, sets the picker to minutes ago, submits. */
	private void punch(String action, int minutesAgo) throws Exception {
		phone.tap(phone.top().findViewById(R.id.page_timecard_status_control));
		if (phone.top() instanceof AtvTimecardStatusPopup) {
			phone.tap(action);
		}
		AtvTimecardStatusPicker picker = phone.waitForScreen(AtvTimecardStatusPicker.class, 5000);
		assertNotNull(phone.screen(), picker);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, -minutesAgo);
		TimePicker time = (TimePicker) picker.findViewById(R.id.page_timecard_status_picker_timepicker);
		time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(at.get(Calendar.MINUTE));
		phone.settle(200);
		phone.tap(phone.top().findViewById(R.id.page_timecard_status_picker_submit));
	}

	@Test
	public void notPunchedInThePopupOffersOnlyPunchInAndReturnsByItself() throws Exception {
		assertTrue(phone.texts().contains(string(R.string.page_timecard_stauts_popup_action_tap_to_punchin)));

		phone.tap(phone.top().findViewById(R.id.page_timecard_status_control));
		// the popup had one choice and closed itself; the picker asks for the punch-in time
		assertTrue(phone.top() instanceof AtvTimecardStatusPicker);
		assertFalse(phone.screens().contains(AtvTimecardStatusPopup.class));
	}

	@Test
	public void punchInBreakAndPunchOutFollowOnTheTileAndReachTheServer() throws Exception {
		punch(null, 3);
		assertTrue(phone.waitForScreen(AtvTimecardStatus.class, 5000) != null);
		assertTrue(phone.screen(), phone.texts().contains(string(R.string.page_timecard_stauts_popup_action_punchin)));

		punch(string(R.string.page_timecard_stauts_popup_action_startbreak), 2);
		phone.waitForScreen(AtvTimecardStatus.class, 5000);
		assertTrue(phone.screen(), phone.texts().contains(string(R.string.page_timecard_stauts_popup_action_startbreak)));

		punch(string(R.string.page_timecard_stauts_popup_action_finishbreak), 1);
		phone.waitForScreen(AtvTimecardStatus.class, 5000);

		punch(string(R.string.page_timecard_stauts_popup_action_punchout), 0);
		assertNotNull(phone.screen(), phone.waitForScreen(AtvTimecardSummary.class, 5000));
		assertTrue(phone.texts().contains(string(R.string.page_timecard_status_summary_title)));

		assertTrue(phone.waitFor(new Callable() {
			public Object call() {
				return server.data().records(FleetData.TIMECARD).size() >= 4;
			}
		}, 30000));
		assertEquals(4, server.data().records(FleetData.TIMECARD).size());
	}

	@Test
	public void aPunchTimeBeforeTheLastEventIsRefused() throws Exception {
		punch(null, 1);
		phone.waitForScreen(AtvTimecardStatus.class, 5000);

		punch(string(R.string.page_timecard_stauts_popup_action_startbreak), 2);
		assertTrue(phone.screen(), phone.top() instanceof AtvTimecardStatusPicker);
		assertTrue(phone.texts().contains(string(R.string.page_timecard_status_picker_invalid_time)));
		assertTrue(phone.screens().contains(AtvTimecardStatus.class));
	}
}
