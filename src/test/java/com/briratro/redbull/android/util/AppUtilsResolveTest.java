/*
 * Checks that AppUtils.resolve gives each of three interfaces an object of the class bound to it,
 * by comparing the class of the returned object.
 */
package com.briratro.redbull.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.briratro.redbull.android.di.app.FMAddPOIValidation;
import com.briratro.redbull.android.di.app.FMMapDisplay;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.di.app.IDriverAssignment;
import com.briratro.redbull.android.di.app.IMapDisplay;
import com.briratro.redbull.android.di.app.SQDriverAssignment;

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
}
