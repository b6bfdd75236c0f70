/*
 * Tests the address search on the find-nearest map. setUp installs the host places, logs in
 * through MiscTestSupport and opens the map from the home's button, keeping that map in a field.
 * Addresses resolve through the address-book geocoder shadow, so a known street yields one
 * formatted result and an unknown one none. Choosing a result returns to the same map instance,
 * which is why the field is reused after the search.
 */
package com.briratro.redbull.android.ui.activity.misc;

import static com.briratro.redbull.android.ui.activity.misc.MiscTestSupport.PIER_LAT;
import static com.briratro.redbull.android.ui.activity.misc.MiscTestSupport.PIER_LON;
import static com.briratro.redbull.android.ui.activity.misc.MiscTestSupport.PIER_STREET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.host.location.HostPlaces;
import com.briratro.redbull.host.robolectric.ShadowAddressBookGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Address search on the find-nearest map: a known address is offered and recentres the map on
 * it, an unknown one is reported, an empty search does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressBookGeocoder.class)
public class AddressSearchTest extends LauncherFixture {

	private AtvNearVehiclePositionMap map;

	@Before
	public void setUp() throws Exception {
		// Places are set up before login so the geocoder shadow can answer.
		HostPlaces.setUp();
		phone.tap(MiscTestSupport.logIn(phone).findNearestButton);
		map = phone.waitForScreen(AtvNearVehiclePositionMap.class, 5000);
		// On failure the message is the current screen dump.
		assertNotNull(phone.screen(), map);
	}

	/**
	 * Types into the search box and taps the search button by their view id names.
	 */
	private void search(String text) throws Exception {
		phone.type("page_misc_near_vehicle_position_map_search_box", text);
		phone.tap("page_misc_near_vehicle_position_map_search_bt");
	}

	@Test
	public void aKnownAddressIsOfferedAndRecentresTheMap() throws Exception {
		search("grand ave chicago");
		AtvPOISearchResult results = phone.waitForScreen(AtvPOISearchResult.class, 5000);
		assertNotNull(phone.screen(), results);
		// The geocoder's result is offered as street, city, state and postal code, then country.
		String offered = PIER_STREET + ", Chicago, IL 60611, US";
		assertTrue(phone.texts().contains(offered));

		phone.tap(offered);
		// Choosing the result finishes the result screen and returns to the same map instance.
		assertEquals(map, phone.waitForScreen(AtvNearVehiclePositionMap.class, 5000));
		// Positions are stored as whole micro-degrees: for example, 41.5 degrees becomes 41500000.
		assertEquals((int) (PIER_LAT * 1e6), map.position.getLatitudeE6());
		assertEquals((int) (PIER_LON * 1e6), map.position.getLongitudeE6());
		// at the centre of the map
		android.graphics.Point centre = map.mapView.getProjection().toPixels(map.position, null);
		// The new position sits at the map's centre within one pixel, allowing for integer
		// rounding.
		assertEquals(map.mapView.getWidth() / 2, centre.x, 1);
		assertEquals(map.mapView.getHeight() / 2, centre.y, 1);
		assertTrue(map.mapView.getOverlays().contains(map.locationOverlay));
		assertEquals(offered, ((TextView) map.balloon.findViewById(R.id.ctrl_poi_location_balloon_address)).getText().toString());
	}

	@Test
	public void anUnknownAddressIsNotFoundAndAnEmptySearchDoesNothing() throws Exception {
		search("1 Nowhere Lane");
		// An unknown address shows the not-found message and opens no result screen.
		assertTrue(phone.texts().contains(map.getString(R.string.page_address_not_found)));
		assertFalse(phone.screens().contains(AtvPOISearchResult.class));
		phone.tap(map.getString(R.string.alert_dialog_ok));

		search("");
		// An empty search opens no dialog and leaves the map on top.
		assertTrue(phone.dialogs().isEmpty());
		assertEquals(map, phone.top());
	}
}
