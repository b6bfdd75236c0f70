/*
 * Tests adding a point of interest. setUp logs in, opens the add map on the phone's fix,
 * long-presses a point offset from it and opens the detail form from the marker's balloon. The
 * pressed point is kept so a test can check the coordinates that reach the server. Tests then fill
 * the form, save it and check either the POI record on the server or the validation dialogs that
 * keep anything from being sent.
 */
package com.briratro.redbull.android.ui.activity.misc;

import static com.briratro.redbull.android.ui.activity.misc.MiscTestSupport.FIX_STREET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.widget.Spinner;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.host.location.HostPlaces;
import com.briratro.redbull.host.robolectric.ShadowAddressBookGeocoder;
import com.briratro.redbull.host.ws.FleetData;
import com.google.android.maps.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/**
 * Adding a point of interest: a long press places it on the map with its address, the detail
 * form sends it to the web service, and the validator refuses what it does not allow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressBookGeocoder.class)
public class AtvPOIAddTest extends LauncherFixture {

	/**
	 * The map point under the long press, worked out before the press so it is the expected
	 * position.
	 */
	private GeoPoint pressed;

	@Before
	public void setUp() throws Exception {
		// Places are set up before login so the geocoder shadow can give the fix an address.
		HostPlaces.setUp();
		phone.tap(MiscTestSupport.logIn(phone).addPoiButton);
		AtvPOIAdd add = phone.waitForScreen(AtvPOIAdd.class, 5000);
		assertNotNull(phone.screen(), add);

		// the phone's fix with its address
		assertEquals(FIX_STREET + ", Chicago, IL 60657, US", ((TextView) add.balloon.findViewById(R.id.ctrl_poi_location_balloon_address)).getText().toString());

		// a long press a little north-east of the fix moves the marker there
		Point p = MiscTestSupport.pixels(add.mapView, add.position);
		// Moving 40 pixels right and 60 pixels up on screen gives a point north-east of the fix.
		p.offset(40, -60);
		pressed = add.mapView.getProjection().fromPixels(p.x, p.y);
		MiscTestSupport.longPress(phone, add.mapView, p);
		// The marker moves exactly to the pressed point, in micro-degrees.
		assertEquals(pressed.getLatitudeE6(), add.position.getLatitudeE6());
		assertEquals(pressed.getLongitudeE6(), add.position.getLongitudeE6());
		// The pressed point still resolves to the fix's street.
		assertEquals(FIX_STREET + ", Chicago, IL 60657, US", ((TextView) add.balloon.findViewById(R.id.ctrl_poi_location_balloon_address)).getText().toString());

		// The balloon's button opens the detail form for the marker's position.
		phone.tap(add.balloon.findViewById(R.id.ctrl_poi_location_balloon_button));
		assertNotNull(phone.screen(), phone.waitForScreen(AtvPOIAddDetail.class, 5000));
	}

	/**
	 * Types into the four detail fields by their view id names.
	 */
	private void fill(String name, String contact, String phoneNumber, String note) throws Exception {
		phone.type("page_poi_add_detail_poiname", name);
		phone.type("page_poi_add_detail_poicontact", contact);
		phone.type("page_poi_add_detail_poiphone", phoneNumber);
		phone.type("page_poi_add_detail_poinote", note);
	}

	@Test
	public void theFilledFormIsKeptByTheServer() throws Exception {
		AtvPOIAddDetail detail = (AtvPOIAddDetail) phone.top();
		assertEquals(FIX_STREET + ", Chicago, IL 60657, US", ((TextView) detail.findViewById(R.id.page_poi_add_detail_address)).getText().toString());
		((Spinner) detail.findViewById(R.id.page_poi_add_detail_poi_type_spinner)).setSelection(5);
		fill("Rosa Diner", "Rosa Lopez", "555-0199", "Parking at the back");
		// The note counter shows characters typed out of the limit: "Parking at the back" is 19
		// characters, so it reads 19/250.
		assertEquals("19/250", ((TextView) detail.findViewById(R.id.page_poi_add_detail_note_count)).getText().toString());
		phone.tap(detail.getString(R.string.page_poi_add_detail_save));

		// the message shows as the detail screen closes (and goes with it)
		assertEquals(detail.getString(R.string.page_poi_add_detail_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, server.data().records(FleetData.POI).size());
		Map<String, String> poi = server.data().records(FleetData.POI).get(0);
		assertEquals("45", poi.get("doid"));
		assertEquals("Rosa Diner", poi.get("name"));
		// The type sent is the value the form maps spinner position 5 to, not the position itself.
		assertEquals("16", poi.get("type"));
		assertEquals("Rosa Lopez", poi.get("cname"));
		assertEquals("555-0199", poi.get("cnum"));
		assertEquals("Parking at the back", poi.get("nt"));
		assertEquals(FIX_STREET + ", Chicago, IL 60657, US", poi.get("addr"));
		// Coordinates are sent in degrees and compared with the pressed micro-degrees divided by a
		// million, within one micro-degree.
		assertEquals(pressed.getLatitudeE6() / 1e6, Double.parseDouble(poi.get("lt")), 1e-6);
		assertEquals(pressed.getLongitudeE6() / 1e6, Double.parseDouble(poi.get("ln")), 1e-6);
		// a new add screen
		assertNotNull(phone.waitForScreen(AtvPOIAdd.class, 5000));
	}

	@Test
	public void aNameWithCharactersTheValidatorRefusesOrNoNameIsNotSent() throws Exception {
		AtvPOIAddDetail detail = (AtvPOIAddDetail) phone.top();
		// Angle brackets in the name are refused by the validator before anything is sent.
		fill("Rosa <Diner>", "Rosa Lopez", "555-0199", "Parking at the back");
		phone.tap(detail.getString(R.string.page_poi_add_detail_save));
		assertTrue(phone.screen(), phone.texts().contains(detail.getString(R.string.page_poi_invalid_characters_entered)));
		phone.tap(detail.getString(R.string.alert_dialog_ok));

		// A name of only a space counts as no name.
		phone.type("page_poi_add_detail_poiname", " ");
		phone.tap(detail.getString(R.string.page_poi_add_detail_save));
		assertTrue(phone.screen(), phone.texts().contains(detail.getString(R.string.page_poi_name_not_provided)));
		phone.tap(detail.getString(R.string.alert_dialog_ok));

		// Neither refused save reached the server, and the form stays open.
		assertEquals(0, server.data().records(FleetData.POI).size());
		assertEquals(detail, phone.top());
	}
}
