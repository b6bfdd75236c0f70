/*
 * Checks how SvcStatus's AssignmentDatabase reads the vehicle state. With a unit linked, each
 * requestStatus answer goes to the service's statusListener, and StatusMachine reports 1 after a
 * reading with a nonzero first value and 0 after a zero one. With the link reset, the request
 * answers at once with a null reading.
 */
package com.briratro.redbull.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briratro.redbull.android.data.AssignmentDatabase;
import com.briratro.redbull.android.data.DataCallback;
import com.briratro.redbull.android.data.JobDatabase;
import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.data.hos.VehicleStatus;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.host.unit.UnitLink;
import com.briratro.redbull.host.unit.VehicleUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The status service's vehicle reading: asked of the unit over the link, it reaches the
 * StatusMachine, which tells moving from stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VehicleReadingTest {

	/**
	 * A new unit for each test method, closed again in tearDown.
	 */
	private final VehicleUnit unit = new VehicleUnit(1234);

	@After
	public void tearDown() {
		unit.close();
	}

	@Test
	public void readingFromTheUnitReachesTheStatusMachine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppLogger.getInstance(app);
		UnitLink.connect(app, unit);
		SvcStatus service = Robolectric.buildService(SvcStatus.class).create().get();
		// The service's own link and statusListener are used, so the reading follows the same path
		// as in the running service.
		final AssignmentDatabase link = service.assignmentDatabase;
		final JobDatabase machine = StatusMachine.getInstance(app);

		// A nonzero first argument is expected to leave StatusMachine at 1; the 0f reading below
		// is expected to bring it to 0.
		unit.setReading(88.5f, 12000f, true);
		link.setDataCallback(service.statusListener);
		link.requestStatus();
		// Both conditions must hold within waitFor's 10000 limit: the link is idle and the machine
		// shows the new state.
		assertTrue(UnitLink.waitFor(new Callable() {
			public Object call() {
				return !link.isBusy() && machine.getVehicleStatus() == 1;
			}
		}, 10000));

		unit.setReading(0f, 12001f, true);
		link.requestStatus();
		assertTrue(UnitLink.waitFor(new Callable() {
			public Object call() {
				return !link.isBusy() && machine.getVehicleStatus() == 0;
			}
		}, 10000));
		// After the two requests the link reports state 2.
		assertEquals(2, link.getState());
	}

	@Test
	public void withoutTheLinkTheReadingFailsAtOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppLogger.getInstance(app);
		// reset gives a link without a unit, so requestStatus cannot reach one.
		AssignmentDatabase link = UnitLink.reset(app);
		final List readings = new ArrayList();
		link.setDataCallback(new DataCallback() {
			public void onDataReceived(VehicleStatus status) {
				readings.add(status);
			}
		});
		// The callback runs inside requestStatus itself with null, which is why the size can be
		// checked right after the call.
		link.requestStatus();
		assertEquals(1, readings.size());
		assertNull(readings.get(0));
		assertFalse(link.isBusy());
	}
}
