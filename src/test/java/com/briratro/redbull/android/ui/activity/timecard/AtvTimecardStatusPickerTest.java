package com.briratro.redbull.android.ui.activity.timecard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.host.start.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The picker's rule for a punch time: after the last punch, not in the future, and the first punch
 * of a day only as a punch in.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvTimecardStatusPickerTest {

	private AtvTimecardStatusPicker picker;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		// no driver signed in: the picker sends the user to the login and must still resume
		picker = Robolectric.buildActivity(AtvTimecardStatusPicker.class).setup().get();
	}

	private static Calendar minutesAgo(int minutes) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, -minutes);
		return time;
	}

	private void action(int type) {
		((AppUIShareData) picker.getApplication()).setRuleSet(type);
	}

	@Test
	public void withoutAPunchOnlyAPunchInAtAPastTimeIsAllowed() {
		action(1);
		assertTrue(picker.isTimeAllowed(minutesAgo(30)));
		assertTrue(picker.isTimeAllowed(minutesAgo(0)));
		assertFalse(picker.isTimeAllowed(minutesAgo(-5)));

		action(3);
		assertFalse(picker.isTimeAllowed(minutesAgo(30)));
		action(2);
		assertFalse(picker.isTimeAllowed(minutesAgo(30)));
	}

	@Test
	public void aPunchMustComeStrictlyAfterTheLastOneAndNotLaterThanNow() {
		Calendar last = minutesAgo(60);
		new TimecardActionCycle(picker).addEvent(picker, new TimecardEvent(44, 1, last, last, null, null));

		action(3);
		assertFalse(picker.isTimeAllowed((Calendar) last.clone()));
		Calendar earlier = (Calendar) last.clone();
		earlier.add(Calendar.MINUTE, -1);
		assertFalse(picker.isTimeAllowed(earlier));
		Calendar later = (Calendar) last.clone();
		later.add(Calendar.SECOND, 1);
		assertTrue(picker.isTimeAllowed(later));
		assertFalse(picker.isTimeAllowed(minutesAgo(-1)));
	}
}
