package com.briratro.redbull.android.di.app;

import com.briratro.redbull.android.di.BindingLookup;
import com.briratro.redbull.android.di.PropertyBoundModule;

/**
 * <p>AddPOIValidationModule binds IAddPOIValidation to the
 * class named by the binding lookup. If no such class is
 * found, FMAddPOIValidation is bound.</p>
 */
public final class AddPOIValidationModule extends PropertyBoundModule {
	public AddPOIValidationModule(BindingLookup resolver) {
		super(resolver);
	}

	@Override
	protected final Class interfaceType() {
		// The lookup key is this interface's fully qualified name.
		return IAddPOIValidation.class;
	}

	@Override
	protected final Class defaultImplementation() {
		// Bound when the lookup has no entry for this interface or names a class that cannot be
		// loaded.
		return FMAddPOIValidation.class;
	}	
}
