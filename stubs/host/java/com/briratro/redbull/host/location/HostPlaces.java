package com.briratro.redbull.host.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.briratro.redbull.host.robolectric.ShadowAddressBookGeocoder;

import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Host side (Robolectric), not part of the app: where the phone is, for the start and the tests.
 * From the seed file stubs/host/seed/places.xml it gives the phone's location manager its last
 * GPS fix (the app's location permissions granted, as the user does) and fills the address book
 * of the phone's geocoder, {@link ShadowAddressBookGeocoder}, which the run must apply
 * ({@code @Config(shadows = ShadowAddressBookGeocoder.class)}).
 */
public final class HostPlaces {

	public static final String SEED = "stubs/host/seed/places.xml";

	private HostPlaces() {
	}

	public static void setUp() throws Exception {
		File seed = new File(SEED);
		Application app = RuntimeEnvironment.getApplication();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Element fix = (Element) root.getElementsByTagName("fix").item(0);
		if (fix != null) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(fix.getAttribute("lt")));
			location.setLongitude(Double.parseDouble(fix.getAttribute("ln")));
			location.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		}
		ShadowAddressBookGeocoder.reset();
		NodeList addresses = root.getElementsByTagName("address");
		for (int i = 0; i < addresses.getLength(); i++) {
			Element a = (Element) addresses.item(i);
			List<String> lines = new ArrayList<String>();
			NodeList l = a.getElementsByTagName("line");
			for (int k = 0; k < l.getLength(); k++) {
				lines.add(l.item(k).getTextContent().trim());
			}
			ShadowAddressBookGeocoder.add(Double.parseDouble(a.getAttribute("lt")), Double.parseDouble(a.getAttribute("ln")),
					a.getAttribute("cc"), lines.toArray(new String[lines.size()]));
		}
	}
}
