/*
 * Alternative POI rules: a maximum length of 16, an address built from street, locality,
 * abbreviated region and postal code, and validation in which only the address line is checked.
 * formatAddress appends each present part with a comma separator and abbreviates the region name
 * through a table that is built on first use and kept in a static field shared by all instances.
 */
package com.briratro.redbull.android.di.app;

import android.location.Address;

import com.briratro.redbull.android.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class SQAddPOIValidation implements IAddPOIValidation {
    /**
     * Region-name-to-code table shared by all instances; it stays null until formatAddress first
     * meets a non-null admin area, and later calls reuse it.
     */
    private static Map stateAbbreviations = null;

    @Override
    public final int getMaxLength() {
        return 16;
    }

    @Override
    public final String formatAddress(Address address, String defaultValue) {
        String formatted = "";
        if (address != null) {
        	String featureName = address.getFeatureName();
        	String thoroughfare = address.getThoroughfare();
        	String locality = address.getLocality();
        	String adminArea = address.getAdminArea();
        	String postalCode = address.getPostalCode();
        	// The street part is added only when featureName and thoroughfare both exist, joined
        	// by a space; either one alone contributes nothing.
        	if (featureName != null && thoroughfare != null) {
        		formatted += featureName + " " + thoroughfare;
        	} 
        	if (locality != null) {
        		// A separator is added only when text already precedes it, so the result never
        		// starts with ", " even when earlier parts are missing.
        		if (formatted.length() > 0) formatted += ", ";
        		formatted += locality; 
        	};
        	if (adminArea != null) {
        		if (formatted.length() > 0) formatted += ", ";

        		// Filled only once; keys are exact full names, so lookups are sensitive to case
        		// and spelling.
        		if(stateAbbreviations == null) {
        			stateAbbreviations = new HashMap();
        			stateAbbreviations.put("Alabama","AL");
        			stateAbbreviations.put("Alaska","AK");
        			stateAbbreviations.put("Alberta","AB");
        			stateAbbreviations.put("American Samoa","AS");
        			stateAbbreviations.put("Arizona","AZ");
        			stateAbbreviations.put("Arkansas","AR");
        			stateAbbreviations.put("Armed Forces (AE)","AE");
        			stateAbbreviations.put("Armed Forces Americas","AA");
        			stateAbbreviations.put("Armed Forces Pacific","AP");
        			stateAbbreviations.put("British Columbia","BC");
        			stateAbbreviations.put("California","CA");
        			stateAbbreviations.put("Colorado","CO");
        			stateAbbreviations.put("Connecticut","CT");
        			stateAbbreviations.put("Delaware","DE");
        			stateAbbreviations.put("District Of Columbia","DC");
        			stateAbbreviations.put("Florida","FL");
        			stateAbbreviations.put("Georgia","GA");
        			stateAbbreviations.put("Guam","GU");
        			stateAbbreviations.put("Hawaii","HI");
        			stateAbbreviations.put("Idaho","ID");
        			stateAbbreviations.put("Illinois","IL");
        			stateAbbreviations.put("Indiana","IN");
        			stateAbbreviations.put("Iowa","IA");
        			stateAbbreviations.put("Kansas","KS");
        			stateAbbreviations.put("Kentucky","KY");
        			stateAbbreviations.put("Louisiana","LA");
        			stateAbbreviations.put("Maine","ME");
        			stateAbbreviations.put("Manitoba","MB");
        			stateAbbreviations.put("Maryland","MD");
        			stateAbbreviations.put("Massachusetts","MA");
        			stateAbbreviations.put("Michigan","MI");
        			stateAbbreviations.put("Minnesota","MN");
        			stateAbbreviations.put("Mississippi","MS");
        			stateAbbreviations.put("Missouri","MO");
        			stateAbbreviations.put("Montana","MT");
        			stateAbbreviations.put("Nebraska","NE");
        			stateAbbreviations.put("Nevada","NV");
        			stateAbbreviations.put("New Brunswick","NB");
        			stateAbbreviations.put("New Hampshire","NH");
        			stateAbbreviations.put("New Jersey","NJ");
        			stateAbbreviations.put("New Mexico","NM");
        			stateAbbreviations.put("New York","NY");
        			stateAbbreviations.put("Newfoundland","NF");
        			stateAbbreviations.put("North Carolina","NC");
        			stateAbbreviations.put("North Dakota","ND");
        			stateAbbreviations.put("Northwest Territories","NT");
        			stateAbbreviations.put("Nova Scotia","NS");
        			stateAbbreviations.put("Nunavut","NU");
        			stateAbbreviations.put("Ohio","OH");
        			stateAbbreviations.put("Oklahoma","OK");
        			stateAbbreviations.put("Ontario","ON");
        			stateAbbreviations.put("Oregon","OR");
        			stateAbbreviations.put("Pennsylvania","PA");
        			stateAbbreviations.put("Prince Edward Island","PE");
        			stateAbbreviations.put("Puerto Rico","PR");
        			stateAbbreviations.put("Quebec","PQ");
        			stateAbbreviations.put("Rhode Island","RI");
        			stateAbbreviations.put("Saskatchewan","SK");
        			stateAbbreviations.put("South Carolina","SC");
        			stateAbbreviations.put("South Dakota","SD");
        			stateAbbreviations.put("Tennessee","TN");
        			stateAbbreviations.put("Texas","TX");
        			stateAbbreviations.put("Utah","UT");
        			stateAbbreviations.put("Vermont","VT");
        			stateAbbreviations.put("Virgin Islands","VI");
        			stateAbbreviations.put("Virginia","VA");
        			stateAbbreviations.put("Washington","WA");
        			stateAbbreviations.put("West Virginia","WV");
        			stateAbbreviations.put("Wisconsin","WI");
        			stateAbbreviations.put("Wyoming","WY");
        			stateAbbreviations.put("Yukon Territory","YT");
        		} 

        		// Names found in the table are replaced by their code, and other names pass
        		// through unchanged; e.g. featureName "12", thoroughfare "Main St", locality
        		// "Springfield", adminArea "Illinois" and postalCode "62701" give "12 Main St,
        		// Springfield, IL, 62701", while "Bavaria" stays as written.
        		formatted += (stateAbbreviations.containsKey(adminArea) ? (String) stateAbbreviations.get(adminArea) : adminArea);
        	};
        	if (postalCode != null) {
        		if (formatted.length() > 0) formatted += ", ";
        		formatted += postalCode; 
        	};        	
        }
        else {
        	// defaultValue is used only for a null address; a non-null Address with no usable
        	// parts yields an empty string.
        	formatted = defaultValue;
        }
        return formatted;
    }

    @Override
    public final boolean isValidAddressLine(String addressLine) {
        // Only the address line is actually checked: it must be non-blank and contain only
        // characters AppUtils allows.
        return !AppUtils.isBlank(addressLine) && AppUtils.hasOnlyAllowedChars(addressLine);
    }

    @Override
    public final boolean isValidCity(String city) {
        // City, region and postal code are accepted unconditionally, including null or blank
        // values.
        return true;
    }
    
    @Override
    public final boolean isValidRegion(String region) {
        return true;
    }

    @Override
    public final boolean isValidPostalCode(String postalCode) {
        return true;
    }
}
