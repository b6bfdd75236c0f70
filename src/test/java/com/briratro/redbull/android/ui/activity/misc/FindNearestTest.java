/*
 * Drives the find-nearest feature from the launcher through the shared login helper. It checks the
 * position map's fix and address, the vehicle list with its distances, units, statuses and
 * looked-up addresses, and the marker map with its balloon, detail and popup map. It also covers
 * the miles setting, the login redirect with no driver signed in, the no-network message and a
 * configuration change. Each test reaches its screen through the two helpers, which wait on real
 * screen transitions rather than building activities directly.
 */
package com.briratro.redbull.android.ui.activity.misc;

import static com.briratro.redbull.android.ui.activity.misc.MiscTestSupport.FIX_LAT;
import static com.briratro.redbull.android.ui.activity.misc.MiscTestSupport.FIX_LON;
import static com.briratro.redbull.android.ui.activity.misc.MiscTestSupport.FIX_STREET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.EventRecord;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.control.VehicleOverlayItem;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.host.location.HostPlaces;
import com.briratro.redbull.host.robolectric.ShadowAddressBookGeocoder;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Find nearest: the position map at the phone's fix with its address, the vehicles within the
 * radius as a list (nearest first) or as map markers, a vehicle's detail and its popup map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressBookGeocoder.class)
public class FindNearestTest extends LauncherFixture {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from HostPlaces' set-up, which the geocoder
		// shadow named in the class annotation draws on.
		HostPlaces.setUp();
	}

	/**
	 * Logs in, taps the misc home's find-nearest button and waits up to 5 s for the map. The
	 * current screen is the assertion message, so a failure reports where the phone actually is.
	 */
	private AtvNearVehiclePositionMap openPositionMap() throws Exception {
		AtvMiscHome home = MiscTestSupport.logIn(phone);
		phone.tap(home.findNearestButton);
		AtvNearVehiclePositionMap map = phone.waitForScreen(AtvNearVehiclePositionMap.class, 5000);
		assertNotNull(phone.screen(), map);
		return map;
	}

	/**
	 * Builds on openPositionMap and then opens the list from the balloon button. It returns only
	 * once the progress bar is hidden and vehicles have arrived, waiting up to 20 s. The wait's
	 * result is not asserted, so a timeout shows up later as a failed check in the caller.
	 */
	private AtvNearVehicleList openList() throws Exception {
		final AtvNearVehiclePositionMap map = openPositionMap();
		phone.tap(map.balloon.findViewById(R.id.ctrl_poi_location_balloon_button));
		final AtvNearVehicleList list = phone.waitForScreen(AtvNearVehicleList.class, 5000);
		assertNotNull(phone.screen(), list);
		phone.waitFor(new Callable() {
			public Object call() {
				// Both conditions are needed: a hidden progress bar alone could mean the search
				// finished with nothing found.
				return list.progressBar.getVisibility() != View.VISIBLE && !list.vehicles.isEmpty();
			}
		}, 20000);
		return list;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The vehicles are iterated as plain objects and cast to EventRecord, so the labels keep the
	 * list's own order, nearest first.
	 */
	private static List<String> labels(AtvNearVehicleList list) {
		List<String> labels = new ArrayList<String>();
		for (Object v : list.vehicles) {
			labels.add(((EventRecord) v).getVehicleId());
		}
		return labels;
	}

	@Test
	public void theMapShowsMyPositionAndItsAddressAndTheBalloonListsTheVehiclesWithinTheRadiusNearestFirst() throws Exception {
		AtvNearVehiclePositionMap map = openPositionMap();
		// The expected E6 values are the fix times one million, truncated toward zero by the int
		// cast. This applies to the negative longitude as well.
		assertEquals((int) (FIX_LAT * 1e6), map.position.getLatitudeE6());
		assertEquals((int) (FIX_LON * 1e6), map.position.getLongitudeE6());
		assertTrue(map.mapView.getOverlays().contains(map.locationOverlay));
		assertEquals(View.VISIBLE, map.balloon.getVisibility());
		assertEquals(FIX_STREET + ", Chicago, IL 60657, US", text(map.balloon, R.id.ctrl_poi_location_balloon_address));

		phone.tap(map.balloon.findViewById(R.id.ctrl_poi_location_balloon_button));
		final AtvNearVehicleList list = phone.waitForScreen(AtvNearVehicleList.class, 5000);
		assertTrue(phone.waitFor(new Callable() {
			public Object call() {
				return !list.vehicles.isEmpty();
			}
		}, 20000));
		assertEquals("Vehicles within 100 km", text(list.getWindow().getDecorView(), R.id.page_misc_near_vehicle_top_bar_text));
		// 604 in Boston is farther than the radius
		assertEquals(java.util.Arrays.asList("Truck 603", "Truck 602", "Truck 601"), labels(list));

		ListView view = (ListView) list.findViewById(R.id.page_misc_near_vehicle_list);
		// Asks the adapter for a fresh row view, with no convert view, instead of reading the
		// ListView's children, which may not be laid out in a test.
		View first = view.getAdapter().getView(0, null, view);
		assertEquals("Truck 603", text(first, R.id.page_near_vehicle_item_label));
		assertEquals("1.0", text(first, R.id.page_near_vehicle_item_distance));
		assertEquals("km", text(first, R.id.page_near_vehicle_item_unit));
		assertEquals("(Lee Grant)", text(first, R.id.page_near_vehicle_item_driver_name));
		assertEquals("Shutdown", text(first, R.id.page_near_vehicle_item_status));
		assertEquals(list.getResources().getColor(R.color.shutdown), ((TextView) first.findViewById(R.id.page_near_vehicle_item_status)).getCurrentTextColor());
		View last = view.getAdapter().getView(2, null, view);
		// The last row, at index 2, is the farthest vehicle within the radius.
		assertEquals("6.9", text(last, R.id.page_near_vehicle_item_distance));
		assertEquals("Position", text(last, R.id.page_near_vehicle_item_status));
		// the address is looked up for the row
		phone.settle();
		// The row is fetched again after settling because the view built earlier was made before
		// the address lookup had finished.
		assertEquals("233 S Wacker Dr, Chicago, IL 60606, US", text(view.getAdapter().getView(2, null, view), R.id.page_near_vehicle_item_address));
	}

	@Test
	public void theMapSideShowsAMarkerPerVehicleWhoseBalloonOpensTheDetailAndItsPopupMap() throws Exception {
		AtvNearVehicleList list = openList();
		// Switching to the map side hides the list and shows the container whose first child is
		// the MapView.
		phone.tap(list.getString(R.string.page_misc_near_vehicle_switch_right));
		assertEquals(View.GONE, list.findViewById(R.id.page_misc_near_vehicle_list).getVisibility());
		LinearLayout container = (LinearLayout) list.findViewById(R.id.page_misc_near_vehicle_map);
		assertEquals(View.VISIBLE, container.getVisibility());
		MapView map = (MapView) container.getChildAt(0);
		// Math.max keeps each side at least 1 pixel, because a view that was never laid out can
		// report 0 and Bitmap.createBitmap rejects a zero size.
		map.draw(new Canvas(Bitmap.createBitmap(Math.max(map.getWidth(), 1), Math.max(map.getHeight(), 1), Bitmap.Config.ARGB_8888)));

		assertEquals(3, list.vehicleOverlay.size());
		assertTrue(map.getOverlays().contains(list.vehicleOverlay));
		// each marker tells the vehicle's status and heading
		int[] icons = { R.drawable.ico_map_shutdown_n, R.drawable.ico_map_startup_s, R.drawable.ico_map_position_e };
		// Marker indexes follow the list order, so index 0 is 603, 1 is 602 and 2 is 601. Each is
		// checked against the drawable resource its first-state icon was created from.
		for (int i = 0; i < 3; i++) {
			VehicleOverlayItem item = MiscTestSupport.item(list.vehicleOverlay, i);
			assertEquals(icons[i], shadowOf(item.getMarker(0)).getCreatedFromResId());
		}

		// a tap on 602's marker opens its balloon, whose button opens the detail
		VehicleOverlayItem truck602 = MiscTestSupport.item(list.vehicleOverlay, 1);
		// Converts the marker's geo point to pixels through the map's projection, then sends a
		// down and an up event there.
		MiscTestSupport.tap(phone, map, truck602.getPoint());
		assertTrue(list.vehicleOverlay.isBalloonShowing());
		phone.tap(list.vehicleOverlay.getBalloon().findViewById(R.id.control_map_vehicle_balloon_button));
		AtvNearVehicleDetail detail = phone.waitForScreen(AtvNearVehicleDetail.class, 5000);
		assertNotNull(phone.screen(), detail);
		View page = detail.getWindow().getDecorView();
		assertEquals("Truck 602", text(page, R.id.page_misc_near_vehicle_deatil_vehicle_name));
		assertEquals("Kim Park", text(page, R.id.page_misc_near_vehicle_detail_driver_name));
		assertEquals("Startup", text(page, R.id.page_misc_near_vehicle_detail_status));

		phone.tap(detail.mapButton);
		AtvNearVehicleListMap popup = phone.waitForScreen(AtvNearVehicleListMap.class, 5000);
		assertNotNull(phone.screen(), popup);
		assertEquals(1, popup.vehicleOverlay.size());
		assertEquals("Truck 602", (MiscTestSupport.item(popup.vehicleOverlay, 0)).getVehicle().getVehicleId());
	}

	@Test
	public void aListRowOpensTheVehiclesDetail() throws Exception {
		AtvNearVehicleList list = openList();
		LocationManager locations = (LocationManager) phone.application().getSystemService(Context.LOCATION_SERVICE);
		// While the list is open, exactly one GPS listener is registered. The check at the end
		// shows it is gone once the detail is on top.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		ListView view = (ListView) list.findViewById(R.id.page_misc_near_vehicle_list);
		// Clicks row 2, the farthest vehicle, with position and id both 2, so the detail shows its
		// 6.9 km distance.
		view.performItemClick(view.getAdapter().getView(2, null, view), 2, 2);
		AtvNearVehicleDetail detail = phone.waitForScreen(AtvNearVehicleDetail.class, 5000);
		assertNotNull(phone.screen(), detail);
		View page = detail.getWindow().getDecorView();
		assertEquals("Truck 601", text(page, R.id.page_misc_near_vehicle_deatil_vehicle_name));
		assertEquals("Sam Ortiz", text(page, R.id.page_misc_near_vehicle_detail_driver_name));
		assertEquals("6.9 km", text(page, R.id.page_misc_near_vehicle_distance));
		// the screens left behind asked for no more GPS updates
		assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void aRadiusInMilesIsSearchedInKilometresAndShownInMiles() throws Exception {
		// Sets the driver's record on the server to miles before logging in, and stores a radius
		// of 5 before the list opens, so the search uses both.
		MiscTestSupport.driver(server, "pgreen").dispatchNote = "mile";
		AppPreferences.getInstance(phone.application()).setNearestRadius(5);
		AtvNearVehicleList list = openList();
		// 5 miles are 8 km: 601 at 6.9 km is in
		assertEquals(java.util.Arrays.asList("Truck 603", "Truck 602", "Truck 601"), labels(list));
		assertEquals("Vehicles within 5 miles", text(list.getWindow().getDecorView(), R.id.page_misc_near_vehicle_top_bar_text));
		ListView view = (ListView) list.findViewById(R.id.page_misc_near_vehicle_list);
		View last = view.getAdapter().getView(2, null, view);
		// 6.9 km divided by about 1.609 km per mile gives 4.29, shown as 4.3.
		assertEquals("4.3", text(last, R.id.page_near_vehicle_item_distance));
		assertEquals("miles", text(last, R.id.page_near_vehicle_item_unit));
	}

	@Test
	public void withNoDriverSignedInTheDetailAndItsPopupMapOpenTheLoginOnceAndClose() throws Exception {
		phone.launch();
		phone.tap("Accept");
		assertNotNull(phone.screen(), phone.waitForScreen(AtvLogin.class, 5000));
		// For each screen, the number of login screens on the stack is counted before the screen
		// is started. Exactly one more is expected afterwards, and the started screen must no
		// longer be on the stack.
		for (Class screen : new Class[] { AtvNearVehicleDetail.class, AtvNearVehicleListMap.class }) {
			int logins = Collections.frequency(phone.screens(), AtvLogin.class);
			// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required for
			// Android to accept the start.
			phone.application().startActivity(new Intent(phone.application(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			phone.settle();
			assertEquals(phone.screen(), logins + 1, Collections.frequency(phone.screens(), AtvLogin.class));
			assertFalse(phone.screen(), phone.screens().contains(screen));
		}
	}

	@Test
	public void withoutNetworkTheBalloonSaysTheFeatureNeedsIt() throws Exception {
		AtvNearVehiclePositionMap map = openPositionMap();
		// The network is cut only after the map has opened, so the map and balloon load normally
		// and only the balloon button meets the offline state.
		phone.setNetwork(false);
		phone.tap(map.balloon.findViewById(R.id.ctrl_poi_location_balloon_button));
		assertTrue(phone.texts().contains(map.getString(R.string.feature_require_network)));
		assertFalse(phone.screens().contains(AtvNearVehicleList.class));
	}

	@Test
	public void aTurnOfThePhoneKeepsTheSearchTextAndTheMap() throws Exception {
		AtvNearVehiclePositionMap map = openPositionMap();
		phone.type("page_misc_near_vehicle_position_map_search_box", "Grand Ave");
		// Calls onConfigurationChanged directly with the current configuration to simulate a turn
		// of the phone without recreating the activity.
		map.onConfigurationChanged(map.getResources().getConfiguration());
		phone.settle();
		assertEquals("Grand Ave", ((TextView) map.findViewById(R.id.page_misc_near_vehicle_position_map_search_box)).getText().toString());
		// The MapView must be reattached to the screen's position-map layout after the change, not
		// left detached or placed elsewhere.
		assertTrue(map.mapView.getParent() == map.findViewById(R.id.page_misc_near_vehicle_position_map_layout));
		assertEquals(FIX_STREET + ", Chicago, IL 60657, US", text(map.balloon, R.id.ctrl_poi_location_balloon_address));
	}
}
