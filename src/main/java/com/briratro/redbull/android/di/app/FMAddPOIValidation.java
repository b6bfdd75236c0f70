/*
 * Default POI rules: a maximum length of 250, an address text joined from the first three address
 * lines and the country code, and field checks that each require non-blank text made only of
 * characters AppUtils allows.
 */
package com.briratro.redbull.android.di.app;

import android.location.Address;

import com.briratro.redbull.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FMAddPOIValidation implements IAddPOIValidation {
    @Override
    public final int getMaxLength() {
        return 250;
    }

    @Override
    public final String formatAddress(Address address, String defaultValue) {
        StringBuilder formatted = new StringBuilder();
        
        if (address != null) {
	    	List<String> pos = null;
	    	// Only the non-null parts are kept, in this order, and joined with ", "; e.g. lines "1
	    	// High St", null, "Leeds" and code "GB" give "1 High St, Leeds, GB". When every part
	    	// is null the result is an empty string, not defaultValue.
	    	if ((address.getAddressLine(0)!=null) | (address.getAddressLine(1) != null) | 
	    		 (address.getAddressLine(2) != null) | (address.getCountryCode() != null)) {
	    		pos = new ArrayList<String>();
	    		if (address.getAddressLine(0) != null) {
	    			pos.add(address.getAddressLine(0));
	    		};
	    		if (address.getAddressLine(1) != null) {
	    			pos.add(address.getAddressLine(1));
	    		};
	    		if (address.getAddressLine(2) != null) {
	    			pos.add(address.getAddressLine(2));
	    		};
	    		if (address.getCountryCode() != null) {
	    			pos.add(address.getCountryCode());
	    		};
	    		for (int i = 0; i < pos.size(); i++) {
	    			formatted.append(pos.get(i));
	    			if ( i != pos.size() - 1) {
	    				formatted.append(", ");
	    			}
	    		};
	    	}
        }
        else {
        	// defaultValue is returned only when the address itself is null.
        	return defaultValue;
        }
        
        return formatted.toString();
    }

    @Override
    public final boolean isValidAddressLine(String addressLine) {
        return !AppUtils.isBlank(addressLine) && AppUtils.hasOnlyAllowedChars(addressLine);
    }

    @Override
    public final boolean isValidCity(String city) {
        return !AppUtils.isBlank(city) && AppUtils.hasOnlyAllowedChars(city);
    }

    @Override
    public final boolean isValidRegion(String region) {
        return !AppUtils.isBlank(region) && AppUtils.hasOnlyAllowedChars(region);
    }

    @Override
    public final boolean isValidPostalCode(String postalCode) {
        return !AppUtils.isBlank(postalCode) && AppUtils.hasOnlyAllowedChars(postalCode);
    }
}
