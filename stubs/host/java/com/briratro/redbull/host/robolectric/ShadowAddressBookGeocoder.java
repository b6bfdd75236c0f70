package com.briratro.redbull.host.robolectric;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Host side (Robolectric), not part of the app: the phone's geocoder, answering from an address
 * book the host fills with {@link #add}. Robolectric's own geocoder answers a location only from
 * a list it is given and never answers a search by name (the blocking call times out).
 * <ul>
 * <li>by location: the book's addresses within {@link #REACH_METRES} of the point, nearest
 * first;</li>
 * <li>by name: the addresses whose lines or feature name contain every word of the search,
 * ignoring case, in the book's order.</li>
 * </ul>
 * Applied with {@code @Config(shadows = ShadowAddressBookGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class ShadowAddressBookGeocoder {

	/** How far from a point an address still answers for it. */
	public static final double REACH_METRES = 500;

	private static final List<Address> BOOK = new ArrayList<Address>();

	/** An address of the book, at a point, with its lines (street, town, ...) and country code. */
	public static Address add(double latitude, double longitude, String countryCode, String... lines) {
		Address address = new Address(Locale.US);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setCountryCode(countryCode);
		address.setFeatureName(lines.length > 0 ? lines[0] : null);
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		synchronized (BOOK) {
			BOOK.add(address);
		}
		return address;
	}

	@Resetter
	public static void reset() {
		synchronized (BOOK) {
			BOOK.clear();
		}
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		List<Double> distances = new ArrayList<Double>();
		synchronized (BOOK) {
			for (Address a : BOOK) {
				double d = metres(latitude, longitude, a.getLatitude(), a.getLongitude());
				if (d <= REACH_METRES) {
					int at = 0;
					while (at < distances.size() && distances.get(at) <= d) {
						at++;
					}
					distances.add(at, d);
					found.add(at, a);
				}
			}
		}
		return found.subList(0, Math.min(maxResults, found.size()));
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		if (locationName == null) {
			throw new IllegalArgumentException("locationName == null");
		}
		String[] words = locationName.toLowerCase(Locale.US).trim().split("[\\s,]+");
		List<Address> found = new ArrayList<Address>();
		synchronized (BOOK) {
			for (Address a : BOOK) {
				StringBuilder text = new StringBuilder(String.valueOf(a.getFeatureName()));
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					text.append(' ').append(a.getAddressLine(i));
				}
				String all = text.toString().toLowerCase(Locale.US);
				boolean matches = words.length > 0 && words[0].length() > 0;
				for (String w : words) {
					matches &= all.contains(w);
				}
				if (matches && found.size() < maxResults) {
					found.add(a);
				}
			}
		}
		return found;
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}
}
