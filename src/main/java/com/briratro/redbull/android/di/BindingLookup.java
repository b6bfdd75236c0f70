package com.briratro.redbull.android.di;

/**
 * <p>BindingLookup is used to determine which
 * implementation class to bind an interface to.</p>
 */
public interface BindingLookup {
	/**
	 * Determine which implementation class should be bound
	 * to the given interface type.
	 * @param interfaceType
	 * @return the name of the class to bind to.
	 */
	public String lookup(Class interfaceType);
}
