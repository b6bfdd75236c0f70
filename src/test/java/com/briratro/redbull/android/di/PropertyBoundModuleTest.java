/*
 * Checks that PropertyBoundModule binds an interface to the class named by a property keyed on the
 * interface's full name, and to the default implementation otherwise. resolve builds a fresh
 * lookup and injector for each case and sets the property only for a non-null name.
 */
package com.briratro.redbull.android.di;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.google.inject.Guice;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertyBoundModuleTest {
	public interface Shape {}
	public static class Square implements Shape {}
	public static class Circle implements Shape {}

	private static Shape resolve(String binding) {
		PropertyBindingLookup lookup = new PropertyBindingLookup();
		if (binding != null) {
			lookup.setProperty(Shape.class.getName(), binding);
		}
		return Guice.createInjector(new PropertyBoundModule(lookup) {
			@Override protected Class interfaceType() { return Shape.class; }
			@Override protected Class defaultImplementation() { return Square.class; }
		}).getInstance(Shape.class);
	}

	@Test
	public void bindsTheConfiguredClassElseTheDefault() {
		// Trailing spaces after the name still give Circle. An absent property and a class that
		// cannot be loaded both fall back to Square.
		assertEquals(Circle.class, resolve(Circle.class.getName() + "  ").getClass());
		assertEquals(Square.class, resolve(null).getClass());
		assertEquals(Square.class, resolve("com.example.Missing").getClass());
	}
}
