/*
 * Rules used when adding a POI: a maximum length, how an Address becomes text with a fallback
 * value, and per-field validity checks.
 */
package com.briratro.redbull.android.di.app;

import android.location.Address;

public interface IAddPOIValidation {
    public int getMaxLength();
    public String formatAddress(Address address, String defaultValue);
    public boolean isValidAddressLine(String addressLine);
    public boolean isValidCity(String city);
    public boolean isValidRegion(String region);
    public boolean isValidPostalCode(String postalCode);
}
