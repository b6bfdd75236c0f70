/*
 * Drives the vehicle-registration flow under Robolectric against a FleetServer started for each
 * test. Each test logs the driver in directly through WebServiceTestSupport, opens the status
 * screen that redirects an unassigned driver to AtvRegistration, and then follows the started
 * intents by hand. Submitting a registration finishes the screen and starts a service intent;
 * syncPass takes that intent and runs one job sync pass synchronously, after which the
 * application's next started activity is either the vehicle list or the failure screen. Results
 * are checked on screen (the status screen's assigned-to value) and in the server's ASSIGNMENT
 * records.
 */
package com.briratro.redbull.android.ui.activity.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.WebServiceTestSupport;
import com.briratro.redbull.android.service.JobSyncPass;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardStatus;
import com.briratro.redbull.host.ws.FleetData;
import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.ws.FleetServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Vehicle registration of a timecard driver without hours of service (tbrown on the web-service
 * stand-in, vehicles AB12CDE "Truck 501", XY34ZZZ "Truck 502"): from the status screen after login
 * through the job sync service, the assignment receiver and the vehicle and failure screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvRegistrationTest {

	/**
	 * Started before the login in every test and stopped in tearDown; tests add vehicles to its
	 * data and read back its assignment records.
	 */
	private FleetServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		// With Runnable::run as executor, AsyncTask background work runs on the thread that
		// executes it, so it has finished before the next test line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		server = FleetServer.start();
		// Logging in during set-up gives every test a current driver; a failed login fails the
		// set-up through the assertNotNull below.
		login("tbrown", "van44");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Online login as ServerLoginTask takes it: the server's reply becomes the current driver. */
	private DriverSession login(String user, String password) {
		// A null reply from WebServiceTestSupport.login means the login failed.
		assertNotNull(WebServiceTestSupport.login(app, user, password));
		DataManager.getInstance(app).buildNavMenu();
		return DataManager.getInstance(app).getCurrentDriver();
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, so posted UI work and callbacks are
		// done before the caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through its creation and resume; the idle then flushes
		// whatever those callbacks posted.
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}

	/** The next screen started by anyone (a receiver starts its screens from the application). */
	private Intent nextStarted() {
		// Uses the application's queue, not one activity's; getNextStartedActivity removes the
		// intent it returns, so each call yields the next one or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** After login the status screen sends the unassigned driver to registration. */
	private AtvRegistration registrationAfterLogin() {
		// The intent the status screen started is reused to open the registration, so the screen
		// gets any extras the status screen put on it.
		AtvTimecardStatus status = open(AtvTimecardStatus.class, new Intent(app, AtvTimecardStatus.class));
		Intent next = shadowOf(status).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(AtvRegistration.class.getName(), next.getComponent().getClassName());
		return open(AtvRegistration.class, next);
	}

	/** Types the registration, submits it and lets the job sync service make one pass. */
	private void submit(AtvRegistration registration, String text) {
		registration.registrationEdit.setText(text);
		registration.searchButton.performClick();
		// Submitting a non-empty registration closes the screen itself; the empty case in
		// anEmptyRegistrationIsNotSent shows the opposite.
		assertTrue(registration.isFinishing());
		syncPass();
	}

	private void syncPass() {
		// The submit (or a vehicle pick) started a service on the application; its intent is
		// handed to JobSyncPass for one pass, and the idle then lets the resulting broadcasts and
		// screen starts run.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		JobSyncPass.runJobSync(service);
		idle();
	}

	private AtvAssignmentVehicle vehicleScreen() {
		// After a sync pass that matched vehicles, the next started screen must be the vehicle
		// list; a failure would start AtvResult instead.
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(AtvAssignmentVehicle.class.getName(), next.getComponent().getClassName());
		return open(AtvAssignmentVehicle.class, next);
	}

	private void pick(AtvAssignmentVehicle screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.page_assignment_vehicle_listview);
		// The row view comes from the list's own adapter, and the position is also passed as the
		// row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Picking a vehicle closes the list and queues another job, which this sync pass sends.
		assertTrue(screen.isFinishing());
		syncPass();
	}

	private String assignedTo() {
		// A new status screen is opened on each call, so the value reflects the state after the
		// latest sync pass.
		AtvTimecardStatus status = open(AtvTimecardStatus.class, new Intent(app, AtvTimecardStatus.class));
		return String.valueOf(((TextView) status.findViewById(R.id.page_timecard_status_assigned_to_value)).getText());
	}

	private String lastAssignedVehicle() {
		List<Map<String, String>> assignments = server.data().records(FleetData.ASSIGNMENT);
		// Returns the "void" value of the newest assignment record, or null when the server has
		// recorded none, as the failure test expects.
		return assignments.isEmpty() ? null : assignments.get(assignments.size() - 1).get("void");
	}

	@Test
	public void aRegistrationOfTwoVehiclesOpensTheListToPickOne() {
		// Adds a second vehicle with the same registration as an existing one, so a search for
		// AB12CDE matches two vehicles and the list screen opens instead of a direct assignment.
		Map<String, String> twin = new LinkedHashMap<String, String>();
		twin.put("void", "504");
		twin.put("lab", "Truck 504");
		twin.put("reg", "AB12CDE");
		server.data().vehicles.add(twin);

		submit(registrationAfterLogin(), "AB12CDE");
		AtvAssignmentVehicle list = vehicleScreen();
		assertEquals(2, list.assignedVehicles.size());
		assertEquals(list.getString(R.string.page_assignment_vehicle_title),
				String.valueOf(((TextView) list.findViewById(R.id.page_assignment_vehicle_title)).getText()));
		// Row 1 is the vehicle appended above (row 0 is the one already on the server), so its id
		// 504 and label are expected below.
		pick(list, 1);

		assertEquals("504", lastAssignedVehicle());
		assertEquals("Truck 504", assignedTo());
	}

	@Test
	public void anUnknownRegistrationFailsAndRetryReturnsToRegistration() {
		// No vehicle has this registration, so the sync pass leads to the failure screen, whose
		// text quotes the registration, and no assignment is recorded.
		submit(registrationAfterLogin(), "ZZ99ZZZ");
		Intent failed = nextStarted();
		assertNotNull(failed);
		assertEquals(AtvResult.class.getName(), failed.getComponent().getClassName());
		AtvResult result = open(AtvResult.class, failed);
		assertTrue(String.valueOf(((TextView) result.findViewById(R.id.page_assignment_result_text)).getText()).contains("'ZZ99ZZZ'"));
		assertNull(lastAssignedVehicle());

		// Retry opens a new registration screen that still holds the registration typed before.
		result.retryButton.performClick();
		Intent retry = shadowOf(result).getNextStartedActivity();
		assertEquals(AtvRegistration.class.getName(), retry.getComponent().getClassName());
		AtvRegistration again = open(AtvRegistration.class, retry);
		assertEquals("ZZ99ZZZ", String.valueOf(again.registrationEdit.getText()));
	}

	@Test
	public void anEmptyRegistrationIsNotSent() {
		AtvRegistration registration = registrationAfterLogin();
		registration.registrationEdit.setText("");
		// An empty registration keeps the search button disabled; clicking it anyway neither
		// closes the screen nor queues a sync job.
		assertFalse(registration.searchButton.isEnabled());
		registration.searchButton.performClick();
		assertFalse(registration.isFinishing());
		assertEquals(0, JobSyncPass.jobQueueSize());
	}

	@Test
	public void aScanFillsTheRegistration() {
		AtvRegistration registration = registrationAfterLogin();
		// The scan button starts the barcode SCAN action; the result sent back carries the code as
		// SCAN_RESULT, which fills the text field.
		registration.scanButton.performClick();
		Intent scan = shadowOf(registration).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// the barcode app answers request 2910
		shadowOf(registration).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "XY34ZZZ"));
		assertEquals("XY34ZZZ", String.valueOf(registration.registrationEdit.getText()));

		// with no barcode app its market page opens (a store app is there)
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.example.store";
		storeApp.activityInfo.name = "com.example.store.Details";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		// checkActivities(true) makes a start fail when nothing resolves its intent, so the SCAN
		// intent now fails and the screen falls back to the store intent registered above.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		registration.scanButton.performClick();
		Intent market = shadowOf(registration).getNextStartedActivity();
		assertEquals("market://details?id=com.google.zxing.client.android", String.valueOf(market.getData()));
	}
}
