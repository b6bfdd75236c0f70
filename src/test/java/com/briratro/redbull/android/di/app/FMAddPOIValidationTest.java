package com.briratro.redbull.android.di.app;

import static org.junit.Assert.assertEquals;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The address text the POI and find-nearest screens show: the present lines and the country
 * code joined with ", ", the fallback text when there is no address.
 */
@RunWith(RobolectricTestRunner.class)
public class FMAddPOIValidationTest {

	private static Address address(String countryCode, String... lines) {
		Address a = new Address(Locale.US);
		for (int i = 0; i < lines.length; i++) {
			a.setAddressLine(i, lines[i]);
		}
		a.setCountryCode(countryCode);
		return a;
	}

	@Test
	public void partsAreJoinedOnceEachEvenWhenTwoAreEqual() {
		FMAddPOIValidation validation = new FMAddPOIValidation();
		assertEquals("1 Main St, Springfield, US", validation.formatAddress(address("US", "1 Main St", "Springfield"), "?"));
		// a town that is its own region
		assertEquals("1 Raffles Pl, Singapore, Singapore, SG", validation.formatAddress(address("SG", "1 Raffles Pl", "Singapore", "Singapore"), "?"));
		assertEquals("?", validation.formatAddress(null, "?"));
	}
}
