package com.briratro.redbull.android.di;

import android.util.Log;

import com.google.inject.AbstractModule;

/**
 * <p>PropertyBoundModule is a Guice module that determines
 * which implementation class of an interface to use based 
 * on a lookup supplied during construction.</p>
 */
public abstract class PropertyBoundModule extends AbstractModule {
	private BindingLookup resolver = null;

	public PropertyBoundModule(BindingLookup resolver) {
		this.resolver = resolver;
	}

	protected abstract Class interfaceType();
	protected abstract Class defaultImplementation();
	
	@Override
	protected void configure() {
		try {
			Log.i("AbstractModule.configure()","Binding "+interfaceType().getName());
			// A null result means the lookup has no entry for this interface, so the default
			// implementation is bound.
			String bindToResource = resolver.lookup(interfaceType());
			if (bindToResource == null) {
				// no binding configured, use the default implementation
				bind(interfaceType()).to(defaultImplementation());
				return;
			}
			// Trailing spaces are stripped because Class.forName would not find a name that still
			// carries them.
			bindToResource = bindToResource.trim();
			Log.i("AbstractModule.configure()","to "+bindToResource);
			Class implementation = Class.forName(bindToResource); // before bind: a missing class must leave no binding behind
			bind(interfaceType()).to(implementation);
		} catch (ClassNotFoundException e) {
			bind(interfaceType()).to(defaultImplementation());
		}
	}
}
