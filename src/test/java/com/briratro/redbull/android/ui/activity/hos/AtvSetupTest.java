/*
 * Walks the HOS setup wizard, AtvSetup, and the driver info and shipping reference screens under
 * Robolectric. Each test checks what the screens store in the driver's rule record, read back
 * through RedbullDao. Every test signs in a fresh HOS driver. Tests that need an existing rule
 * store the complete rule themselves; the others leave the driver without one, so the log and
 * driver info screens send it into the wizard. Screens started for result are entered with follow,
 * which checks the request code and target class, and their results are returned with handBack.
 */
package com.briratro.redbull.android.ui.activity.hos;

import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.NEW_YORK_ZONE;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.UTC_ZONE;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.app;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.hos.Period;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.model.DriverSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The HOS setup wizard, driver info and shipping references. */
@RunWith(RobolectricTestRunner.class)
public class AtvSetupTest {
	private DriverSession driver;

	@Before
	public void setUp() {
		HosTestSupport.reset();
		driver = HosTestSupport.signInHosDriver();
	}

	private static <T extends Activity> T follow(Activity from, int requestCode, Class<T> screen) {
		// Takes the next activity the source started for result and fails if there is none; after
		// the request code and class are checked, the target is built from the same intent, so it
		// gets the source's extras.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(requestCode, started.requestCode);
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(screen, started.intent).setup().get();
		idle();
		return next;
	}

	private static void handBack(Activity to, Activity from) {
		// The finished screen's result code and intent are delivered to the opener under a new
		// intent naming the finished class, and idle lets the opener react.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(new Intent(from, from.getClass()), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		idle();
	}

	private static void next(AtvSetup setup, int expectedPage) {
		setup.findViewById(R.id.page_hos_setup_next).performClick();
		idle();
		// A negative expectedPage skips the page check; it is used for the last click, after which
		// the wizard finishes instead of flipping.
		if (expectedPage >= 0) {
			assertEquals(expectedPage, setup.pageFlipper.getDisplayedChild());
		}
	}

	private static RadioButton zoneButton(RadioGroup group, int zone) {
		// Each zone radio button carries its zone as an Integer tag; the first match is returned,
		// or null if no button has that zone.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((Integer) group.getChildAt(i).getTag()).intValue() == zone) {
				return (RadioButton) group.getChildAt(i);
			}
		}
		return null;
	}

	private static int checkedZone(RadioGroup group) {
		// Returns the tag of the first checked button, or -1 when none is checked.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((RadioButton) group.getChildAt(i)).isChecked()) {
				return ((Integer) group.getChildAt(i).getTag()).intValue();
			}
		}
		return -1;
	}

	@Test
	public void logSendsDriverWithoutRuleThroughTheWizard() {
		// The driver has no rule yet, so opening the log starts AtvSetup for result with code 103,
		// shown on page 0.
		AtvHosLog log = Robolectric.buildActivity(AtvHosLog.class).setup().get();
		AtvSetup setup = follow(log, 103, AtvSetup.class);
		assertEquals(0, setup.pageFlipper.getDisplayedChild());

		((EditText) setup.findViewById(R.id.page_hos_setup_carrier_name)).setText("Acme Freight");
		((EditText) setup.findViewById(R.id.page_hos_setup_usdot_number)).setText(" 1234567 ");
		// Page 0 holds carrier and US DOT number, page 1 the 8-day choice, page 2 the start time,
		// page 3 the zone, page 4 truck and trailer; page 5 is last.
		next(setup, 1);
		((RadioButton) setup.findViewById(R.id.page_hos_setup_8_days)).setChecked(true);
		next(setup, 2);
		TimePicker start = (TimePicker) setup.findViewById(R.id.page_hos_setup_start_hour);
		// The start time is 6:30, and it comes back split into two stored fields below.
		start.setCurrentHour(6);
		start.setCurrentMinute(30);
		next(setup, 3);
		zoneButton((RadioGroup) setup.findViewById(R.id.page_hos_setup_timezone_group), NEW_YORK_ZONE).setChecked(true);
		next(setup, 4);
		((EditText) setup.findViewById(R.id.page_hos_setup_truck_number)).setText("TRK-1");
		((EditText) setup.findViewById(R.id.page_hos_setup_trailer_number)).setText("TRL-9");
		next(setup, 5);
		assertEquals(setup.getString(R.string.page_hos_setup_button_finish),
				((TextView) setup.findViewById(R.id.page_hos_setup_next)).getText().toString());
		// Clicking the last page's button, labelled Finish, ends the wizard with RESULT_OK rather
		// than showing another page.
		next(setup, -1);
		assertTrue(setup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

		// Each answer is read back through the getters as they stand. US DOT " 1234567 " is stored
		// trimmed as "1234567", and the 8-day choice reads FALSE from getEnabled. The 6:30 start
		// is split into 6 (getMaxHours) and 30 (getMinHours). The zone is in getResetHours, the
		// truck in getName and the trailer in getTimezone.
		RuleRecord stored = RedbullDao.getInstance(app()).findFeature(driver.getDriverId());
		assertTrue(stored.isComplete());
		assertEquals("Acme Freight", stored.getCode());
		assertEquals("1234567", stored.getDescription());
		assertEquals(Boolean.FALSE, stored.getEnabled());
		assertEquals(6, stored.getMaxHours().intValue());
		assertEquals(30, stored.getMinHours().intValue());
		assertEquals(NEW_YORK_ZONE, stored.getResetHours().intValue());
		assertEquals("TRK-1", stored.getName());
		assertEquals("TRL-9", stored.getTimezone());

		// the log opens on today
		handBack(log, setup);
		// Once the wizard's result arrives, the log has a selected date, at least one view switch
		// enabled and a loaded list.
		assertNotNull(AtvHosLog.selectedDate);
		assertTrue(log.findViewById(R.id.control_switch_left).isEnabled()
				|| log.findViewById(R.id.control_switch_right).isEnabled());
		assertNotNull(log.logs);
	}

	@Test
	public void driverInfoOfADriverWithoutRuleOpensTheWizardWithNoShippingReferences() {
		// Driver info for a driver without a rule starts AtvSetup with request code 106; the
		// wizard opens on page 0 with an empty shipping reference list.
		AtvDriverInfo info = Robolectric.buildActivity(AtvDriverInfo.class).setup().get();
		AtvSetup setup = follow(info, 106, AtvSetup.class);
		assertEquals(0, setup.pageFlipper.getDisplayedChild());
		assertEquals(0, ((ListView) setup.findViewById(R.id.page_hos_shipping_listview)).getAdapter().getCount());
	}

	@Test
	public void driverInfoEditsAreKeptAndTheWizardShowsTheSavedZone() {
		assertTrue(driver.updateRule(HosTestSupport.completeRule()));
		AtvDriverInfo info = Robolectric.buildActivity(AtvDriverInfo.class).setup().get();
		ListView list = (ListView) info.findViewById(R.id.page_driver_info_listview);
		// With the complete rule stored, driver info lists five rows.
		assertEquals(5, list.getAdapter().getCount());

		// US DOT number
		shadowOf(list).performItemClick(1);
		// Row 1 opens the US DOT editor with request code 102, pre-filled with 1234567 from the
		// complete rule.
		AtvDriverInfoEdit edit = follow(info, 102, AtvDriverInfoEdit.class);
		EditText usdot = (EditText) edit.findViewById(R.id.page_driver_info_edit_us_dot_number);
		assertEquals("1234567", usdot.getText().toString());
		usdot.setText("7654321");
		edit.findViewById(R.id.page_driver_info_edit_set).performClick();
		handBack(info, edit);

		// time zone
		shadowOf(list).performItemClick(4);
		// Row 4 opens the zone editor with request code 105, with UTC checked from the complete
		// rule.
		edit = follow(info, 105, AtvDriverInfoEdit.class);
		RadioGroup zones = (RadioGroup) edit.findViewById(R.id.page_driver_info_edit_timezone_radiogroup);
		assertEquals(UTC_ZONE, checkedZone(zones));
		zoneButton(zones, NEW_YORK_ZONE).setChecked(true);
		edit.findViewById(R.id.page_driver_info_edit_set).performClick();
		handBack(info, edit);

		// Both edits are stored: the new US DOT number under getDescription and the New York zone
		// under getResetHours.
		RuleRecord stored = RedbullDao.getInstance(app()).findFeature(driver.getDriverId());
		assertEquals("7654321", stored.getDescription());
		assertEquals(NEW_YORK_ZONE, stored.getResetHours().intValue());

		// reopened, the list shows both
		AtvDriverInfo again = Robolectric.buildActivity(AtvDriverInfo.class).setup().get();
		// A newly built driver info screen renders row 1 from the stored rule, so it shows the
		// edited number.
		ListView list2 = (ListView) again.findViewById(R.id.page_driver_info_listview);
		TextView usdotRow = (TextView) list2.getAdapter().getView(1, null, list2).findViewById(R.id.page_driver_info_item_value);
		assertEquals("7654321", usdotRow.getText().toString());

		// and the wizard keeps the saved zone selected
		AtvSetup setup = Robolectric.buildActivity(AtvSetup.class).setup().get();
		// The wizard, built directly rather than for result, checks the button of the saved zone.
		assertEquals(NEW_YORK_ZONE, checkedZone((RadioGroup) setup.findViewById(R.id.page_hos_setup_timezone_group)));
	}

	@Test
	public void shippingReferenceIsAddedWithItsDatesAndRemovedAfterConfirming() {
		assertTrue(driver.updateRule(HosTestSupport.completeRule()));
		AtvShipping shipping = Robolectric.buildActivity(AtvShipping.class).setup().get();
		ListView list = (ListView) shipping.findViewById(R.id.page_hos_shipping_listview);
		// The complete rule has no shipping references, so the list starts empty.
		assertEquals(0, list.getAdapter().getCount());

		// The add button starts AtvShippingDocAdd for result with code 100.
		shipping.findViewById(R.id.page_hos_setup_add_shipping_ref).performClick();
		AtvShippingDocAdd add = follow(shipping, 100, AtvShippingDocAdd.class);

		// an empty document id is refused
		add.findViewById(R.id.page_hos_setup_add_shipping_add).performClick();
		// Add with an empty document id leaves the screen open and shows the empty-id error.
		// Dismissing it means the next getLatestDialog returns the date picker.
		assertFalse(add.isFinishing());
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(add.getString(R.string.page_hos_setup_add_shipping_ref_empty_error),
				shadowOf(refused).getMessage().toString());
		refused.dismiss();

		((EditText) add.findViewById(R.id.page_hos_shipping_doc_add_id)).setText("BOL-778");
		// The end date is three days ahead in UTC and is set through the date dialog's positive
		// button.
		Calendar end = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		end.add(Calendar.DAY_OF_MONTH, 3);
		add.findViewById(R.id.page_hos_setup_add_shipping_end_date_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Add with an id finishes the screen; the reference is stored as a Period in the rule's
		// breaks, with the id in getDescription.
		add.findViewById(R.id.page_hos_setup_add_shipping_add).performClick();
		handBack(shipping, add);

		assertEquals(1, list.getAdapter().getCount());
		RuleRecord stored = RedbullDao.getInstance(app()).findFeature(driver.getDriverId());
		assertEquals(1, stored.getBreaks().getPeriods().size());
		Period doc = (Period) stored.getBreaks().getPeriods().get(0);
		assertEquals("BOL-778", doc.getDescription());
		// Integer division gives whole days: with the start left at its default and the end three
		// days on, the span divided by DAY is 3, whereas a span just short of three days would
		// give 2.
		long days = (doc.getEnd().getTimeInMillis() - doc.getStart().getTimeInMillis()) / HosTestSupport.DAY;
		assertEquals(3, days);

		// remove, after confirming
		android.view.View row = list.getAdapter().getView(0, null, list);
		// The row's remove button asks for confirmation first. Yes removes the reference from the
		// list and from the stored rule, and removing starts no other screen.
		row.findViewById(R.id.page_hos_shipping_item_remove).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(shipping.getString(R.string.page_hos_setup_remove_shipping_confirm_message),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		stored = RedbullDao.getInstance(app()).findFeature(driver.getDriverId());
		assertEquals(0, stored.getBreaks().getPeriods().size());
		assertNull(shadowOf(shipping).getNextStartedActivityForResult());
	}
}
