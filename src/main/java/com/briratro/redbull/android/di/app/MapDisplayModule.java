/*
 * Guice module that binds IMapDisplay to the class the lookup names, or to FMMapDisplay when no
 * class is named or the named class cannot be loaded.
 */
package com.briratro.redbull.android.di.app;

import com.briratro.redbull.android.di.BindingLookup;
import com.briratro.redbull.android.di.PropertyBoundModule;

/**
 * <p>Module to bind concrete IMapDisplay implementations
 * to interfaces.</p>
 */
public final class MapDisplayModule extends PropertyBoundModule {
	public MapDisplayModule(BindingLookup resolver) {
		super(resolver);
	}

	@Override
	protected final Class interfaceType() {
		return IMapDisplay.class;
	}

	@Override
	protected final Class defaultImplementation() {
		return FMMapDisplay.class;
	}	
}
