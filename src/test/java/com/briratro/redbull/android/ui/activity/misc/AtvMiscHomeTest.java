/*
 * Tests the misc home of a driver with no HOS, timecard or dispatch, reached by
 * MiscTestSupport.logIn. The home shows the driver and a not-driving vehicle line, and one button
 * for each screen the driver's server-side features allow. Each screen is also checked for the way
 * back, by Back and through the navigation drawer. Feature changes are made on the server before
 * login, because the home reads them when the driver logs in.
 */
package com.briratro.redbull.android.ui.activity.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.host.location.HostPlaces;
import com.briratro.redbull.host.robolectric.ShadowAddressBookGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The misc home of a driver with no HOS, timecard or dispatch: the driver and vehicle, and the
 * buttons to the screens the driver may use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressBookGeocoder.class)
public class AtvMiscHomeTest extends LauncherFixture {

	@Before
	public void setUp() throws Exception {
		// Places are set up before each login so that the map screens opened from the home can
		// look up addresses.
		HostPlaces.setUp();
	}

	private String text(AtvMiscHome home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void theHomeShowsTheDriverAndVehicleAndOpensEachOfItsScreens() throws Exception {
		AtvMiscHome home = MiscTestSupport.logIn(phone);
		// The driver is shown by full name, and with no vehicle assignment the vehicle line reads
		// not driving.
		assertEquals("Pat Green", text(home, R.id.page_misc_home_driver));
		assertEquals(home.getString(R.string.page_misc_home_not_driving), text(home, R.id.page_misc_home_reg));

		// screens[i] is the screen that buttons[i] opens; the two arrays must stay in the same
		// order.
		Class[] screens = { AtvRegistration.class, AtvNearVehiclePositionMap.class, AtvPOIAdd.class };
		View[] buttons = { home.selectVehicleButton, home.findNearestButton, home.addPoiButton };
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, buttons[i].getVisibility());
			phone.tap(buttons[i]);
			assertNotNull(phone.screen(), phone.waitForScreen(screens[i], 5000));
			// back walks the app's screen stack to the home
			phone.back();
			home = phone.waitForScreen(AtvMiscHome.class, 5000);
			assertNotNull(phone.screen(), home);
			// The home found after Back may be a new instance, so its buttons are looked up again
			// instead of reusing old views.
			buttons = new View[] { home.selectVehicleButton, home.findNearestButton, home.addPoiButton };
		}
	}

	@Test
	public void aDriverWithoutFindNearestOrPoiGetsNeitherButton() throws Exception {
		// Clearing the driver's features on the server before login hides the two feature buttons;
		// selecting a vehicle stays available.
		MiscTestSupport.driver(server, "pgreen").features.clear();
		AtvMiscHome home = MiscTestSupport.logIn(phone);
		assertEquals(View.VISIBLE, home.selectVehicleButton.getVisibility());
		assertEquals(View.GONE, home.findNearestButton.getVisibility());
		assertEquals(View.GONE, home.addPoiButton.getVisibility());
	}

	/** Taps the drawer's row with the title, from the screen on top. */
	private void tapMenu(int title) throws Exception {
		// The drawer is opened by tapping the control that carries the nav_menu_pebble string.
		phone.tap(phone.application().getString(R.string.nav_menu_pebble));
		// The wait lets the drawer finish opening before its rows are read.
		phone.settle(800);
		ViewGroup menu = (ViewGroup) phone.top().findViewById(R.id.menu_nav_list_layout);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.menu_list_item_name);
			// Rows without a name view are skipped; the match is on the exact title text.
			if (name != null && name.getText().toString().equals(phone.application().getString(title))) {
				phone.tap(menu.getChildAt(i));
				return;
			}
		}
		// Reaching the end without a match fails and includes the current screen dump.
		throw new AssertionError("no menu row " + phone.application().getString(title) + "\n" + phone.screen());
	}

	@Test
	public void theMenuOpensFindNearestAndAddPoi() throws Exception {
		MiscTestSupport.logIn(phone);
		// Each menu tap starts from whatever screen is on top, so the order moves from the map to
		// the POI add screen and back to the home.
		tapMenu(R.string.nav_menu_group_misc_near_vehicles);
		assertNotNull(phone.screen(), phone.waitForScreen(AtvNearVehiclePositionMap.class, 5000));
		tapMenu(R.string.nav_menu_group_misc_add_poi);
		assertNotNull(phone.screen(), phone.waitForScreen(AtvPOIAdd.class, 5000));
		tapMenu(R.string.nav_menu_group_misc_home);
		assertNotNull(phone.screen(), phone.waitForScreen(AtvMiscHome.class, 5000));
	}
}
