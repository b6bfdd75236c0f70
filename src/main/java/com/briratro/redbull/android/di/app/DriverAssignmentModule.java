package com.briratro.redbull.android.di.app;

import com.briratro.redbull.android.di.BindingLookup;
import com.briratro.redbull.android.di.PropertyBoundModule;

/**
 * <p>DriverAssignmentModule binds IDriverAssignment to the
 * class named by the binding lookup. If no such class is
 * found, FMDriverAssignment is bound.</p>
 */
public final class DriverAssignmentModule extends PropertyBoundModule {
	public DriverAssignmentModule(BindingLookup resolver) {
		super(resolver);
	}

	@Override
	protected final Class interfaceType() {
		// The lookup key is this interface's fully qualified name.
		return IDriverAssignment.class;
	}

	@Override
	protected final Class defaultImplementation() {
		// Bound when the lookup has no entry for this interface or names a class that cannot be
		// loaded; it leaves sessions unchanged.
		return FMDriverAssignment.class;
	}	
}
