package com.briratro.redbull.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.briratro.redbull.android.di.PropertyBindingLookup;
import com.briratro.redbull.android.di.app.AddPOIValidationModule;
import com.briratro.redbull.android.di.app.DriverAssignmentModule;
import com.briratro.redbull.android.di.app.FMAddPOIValidation;
import com.briratro.redbull.android.di.app.FMDriverAssignment;
import com.briratro.redbull.android.di.app.FMMapDisplay;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.di.app.IDriverAssignment;
import com.briratro.redbull.android.di.app.IMapDisplay;
import com.briratro.redbull.android.di.app.MapDisplayModule;
import com.briratro.redbull.android.di.app.SQDriverAssignment;
import com.google.inject.Guice;
import com.google.inject.Injector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsResolveTest {

	@Test
	public void resolveGivesEachInterfaceItsBoundClass() {
		Application app = RuntimeEnvironment.getApplication();
		// bindings of res/raw/di
		assertEquals(SQDriverAssignment.class, AppUtils.resolve(IDriverAssignment.class, app).getClass());
		assertEquals(FMAddPOIValidation.class, AppUtils.resolve(IAddPOIValidation.class, app).getClass());
		assertEquals(FMMapDisplay.class, AppUtils.resolve(IMapDisplay.class, app).getClass());
	}

	@Test
	public void aBindingToAMissingClassGivesTheDefault() {
		PropertyBindingLookup lookup = new PropertyBindingLookup();
		lookup.setProperty(IDriverAssignment.class.getName(), "com.briratro.redbull.android.di.app.XXDriverAssignment");
		lookup.setProperty(IAddPOIValidation.class.getName(), "com.briratro.redbull.android.di.app.XXAddPOIValidation");
		lookup.setProperty(IMapDisplay.class.getName(), "com.briratro.redbull.android.di.app.XXMapDisplay");
		Injector injector = Guice.createInjector(new AddPOIValidationModule(lookup), new MapDisplayModule(lookup),
				new DriverAssignmentModule(lookup));
		assertEquals(FMDriverAssignment.class, injector.getInstance(IDriverAssignment.class).getClass());
		assertEquals(FMAddPOIValidation.class, injector.getInstance(IAddPOIValidation.class).getClass());
		assertEquals(FMMapDisplay.class, injector.getInstance(IMapDisplay.class).getClass());
	}
}
