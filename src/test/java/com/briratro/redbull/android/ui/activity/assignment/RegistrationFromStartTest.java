package com.briratro.redbull.android.ui.activity.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardStatus;
import com.briratro.redbull.host.ws.FleetData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher: a timecard driver without hours of service (tbrown) logs in, is asked for
 * the vehicle and scans the registration of one vehicle (AB12CDE, "Truck 501" on the web-service
 * stand-in) with the phone's barcode scanner; the job sync service checks it, the vehicle screen confirms it, and the status screen
 * shows the vehicle.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFromStartTest extends LauncherFixture {

	@Test
	public void afterLoginTheScannedRegistrationAssignsTheVehicle() throws Exception {
		phone.launch();
		phone.tap("Accept");
		assertNotNull(phone.screen(), phone.waitForScreen(AtvLogin.class, 5000));
		phone.type("page_login_register_username", "tbrown");
		phone.type("page_login_register_password", "van44");
		phone.tap("Done");
		assertNotNull(phone.screen(), phone.waitForScreen(AtvRegistration.class, 20000));

		phone.scan("AB12CDE");
		phone.tap("page_assignment_registration_scan");
		phone.tap("page_assignment_registration_search");
		assertNotNull(phone.screen(), phone.waitForScreen(AtvAssignmentVehicle.class, 20000));
		phone.tap("Truck 501");
		assertTrue(phone.screen(), phone.waitFor(new Callable() {
			public Object call() {
				List<Map<String, String>> assignments = server.data().records(FleetData.ASSIGNMENT);
				return !assignments.isEmpty() && "501".equals(assignments.get(assignments.size() - 1).get("void"))
						&& phone.top() instanceof AtvTimecardStatus;
			}
		}, 20000));
		phone.settle();
		TextView assigned = (TextView) phone.top().findViewById(R.id.page_timecard_status_assigned_to_value);
		assertEquals(phone.screen(), "Truck 501", String.valueOf(assigned.getText()));
	}
}
