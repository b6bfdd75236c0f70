package com.briratro.redbull.android.di;

import java.util.Properties;

/**
 * <p>PropertyBindingLookup is used to lookup name of
 * an implementation class to bind to given an interface
 * class.</p>
 */
public class PropertyBindingLookup extends Properties implements BindingLookup {
	@Override
	public final String lookup(Class interfaceType) {
		// Keys are fully qualified interface names. A missing key returns null, which the module
		// treats as "use the default".
		return this.getProperty(interfaceType.getName());
	}	
}
