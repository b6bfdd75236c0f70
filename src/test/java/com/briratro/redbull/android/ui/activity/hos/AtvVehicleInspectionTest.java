/*
 * Robolectric tests of the vehicle inspection screens. Each test starts from a reset process with
 * a signed-in driver whose rule names truck TRK-1 and trailer TRL-9. A vehicle counts as connected
 * once an EventUploader is handed to DataManager.setHosSummary, and the report list checks for
 * this first. Screens are chained with follow, which opens the activity the previous screen
 * started. Reports leave through HosSyncQueue, which SvcSyncHosData empties against a FleetServer
 * in the last test.
 */
package com.briratro.redbull.android.ui.activity.hos;

import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.DAY;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.app;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.hos.DefectReport;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.service.HosSyncQueue;
import com.briratro.redbull.android.service.SvcSyncHosData;
import com.briratro.redbull.android.service.WebServiceTestSupport;
import com.briratro.redbull.host.ws.FleetData;
import com.briratro.redbull.host.ws.FleetServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Vehicle inspections of the connected vehicle. */
@RunWith(RobolectricTestRunner.class)
public class AtvVehicleInspectionTest {
	/**
	 * Used both as the uploader's setTimeoutMillis value and, as a string, as the vehicle id of
	 * built reports; the submit test expects a sent report to carry String.valueOf(UNIT), so both
	 * uses must stay on this one constant.
	 */
	private static final long UNIT = 3847100L;
	private DriverSession driver;

	@Before
	public void setUp() {
		// Must come before signing in: it starts a new process so the singletons take this test's
		// application, and it makes AsyncTasks run on the calling thread.
		HosTestSupport.reset();
		driver = HosTestSupport.signInHosDriver();
		// completeRule carries truck TRK-1 and trailer TRL-9, the values the inspection form is
		// later expected to show.
		assertTrue(driver.updateRule(HosTestSupport.completeRule()));
	}

	/**
	 * Without this call, the list only shows the connect toast, as the first test checks.
	 */
	private static void connectVehicle() {
		EventUploader unit = new EventUploader();
		unit.setDeviceId("Truck 12");
		unit.setTimeoutMillis(Long.valueOf(UNIT));
		DataManager.getInstance(app()).setHosSummary(unit);
	}

	/**
	 * Consumes the next intent from started and checks that it targets screen. It then builds
	 * screen from that same intent through create, start and resume, and drains the main looper.
	 * Because intents are consumed in order, screens must be followed in the order they were
	 * started.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T next = Robolectric.buildActivity(screen, started).setup().get();
		idle();
		return next;
	}

	/**
	 * Depth-first search for a TextView whose text equals text exactly; the ViewGroup check sits
	 * in the loop condition, so a leaf that does not match returns false.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a downloaded report for UNIT, dated time in UTC and keyed by time in seconds: time
	 * 86,400,000 gives key 86,400. A null defects gives no defect found and an empty detail.
	 * Driver id 42 differs from the signed-in driver's 41.
	 */
	private static DefectReport report(String driverName, String truck, String trailer, long time, String defects) {
		DefectReport r = new DefectReport();
		r.setDriverId(42);
		r.setDriverName(driverName);
		r.setVehicleId(String.valueOf(UNIT));
		r.setTruck(truck);
		r.setTrailer(trailer);
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		at.setTimeInMillis(time);
		r.setDate(at);
		r.setDownloadTime(at);
		r.setDefectFound(defects != null);
		r.setDefectDetail(defects == null ? "" : defects);
		r.setDbKey(time / 1000);
		return r;
	}

	@Test
	public void withoutAConnectedVehicleTheListAsksToConnect() {
		Robolectric.buildActivity(AtvVehicleInspectionReportList.class).setup();
		// With no vehicle set, building the list is expected to end in a toast asking to connect.
		assertEquals(app().getString(R.string.page_vehicle_inspection_connect_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defectsNeedATextAndAreSubmittedForTheConnectedVehicle() {
		connectVehicle();
		driver.setDutyEnabled(true);
		AtvVehicleInspectionReportList list = Robolectric.buildActivity(AtvVehicleInspectionReportList.class).setup().get();
		list.findViewById(R.id.page_inspection_report_list_add).performClick();
		AtvVehicleInspection inspection = follow(list, AtvVehicleInspection.class);
		assertEquals("TRK-1", ((TextView) inspection.findViewById(R.id.page_vehicle_inspection_truck)).getText().toString());
		assertEquals("TRL-9", ((TextView) inspection.findViewById(R.id.page_vehicle_inspection_trailer)).getText().toString());
		// the guide lists what to check
		inspection.findViewById(R.id.page_vehicle_inspection_guide).performClick();
		AtvVehicleInspectionCheckList guide = follow(inspection, AtvVehicleInspectionCheckList.class);
		assertTrue(shows(guide.getWindow().getDecorView(), app().getString(R.string.page_vehicle_inspection_check_list_text)));
		// The guide's intent was already consumed by follow above, so the next started intent
		// checked is the defects screen.
		inspection.findViewById(R.id.page_vehicle_inspection_defects_found).performClick();
		assertTrue(inspection.isFinishing());
		AtvVehicleInspectionDefects defects = follow(inspection, AtvVehicleInspectionDefects.class);

		// no text: nothing is sent and the form stays
		defects.findViewById(R.id.page_vehicle_inspection_defect_submit).performClick();
		// Draining the looper first means a queued report would already count in the size checked
		// below.
		idle();
		assertEquals(0, HosSyncQueue.size());
		assertFalse(defects.isFinishing());

		((EditText) defects.findViewById(R.id.page_vehicle_inspection_defect_description)).setText("Left mirror cracked");
		defects.findViewById(R.id.page_vehicle_inspection_defect_submit).performClick();
		idle();
		// Once a description is typed, the same button queues exactly one DefectReport. It is
		// built from the text, UNIT, the rule's truck and the signed-in driver.
		assertEquals(1, HosSyncQueue.size());
		DefectReport sent = (DefectReport) HosSyncQueue.head();
		assertTrue(sent.isDefectFound());
		assertEquals("Left mirror cracked", sent.getDefectDetail());
		assertEquals(String.valueOf(UNIT), sent.getVehicleId());
		assertEquals("TRK-1", sent.getTruck());
		assertEquals(driver.getDriverId(), sent.getDriverId());

		// The success message is read from the latest dialog Robolectric recorded.
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.page_vehicle_inspection_submit_succ), shadowOf(done).getMessage().toString());
	}

	@Test
	public void downloadedReportsAreListedSearchedAndOpened() {
		connectVehicle();
		// Reports are dated one and two days before now (DAY is 86,400,000 ms), so their order
		// never depends on the run date.
		long now = System.currentTimeMillis();
		List reports = new ArrayList();
		reports.add(report("John Smith", "TRK-1", "TRL-9", now - 2 * DAY, null));
		reports.add(report("Mary Jones", "TRK-7", "TRL-3", now - DAY, "Brake light out"));
		// as the sync stores what it downloads for the connected vehicle
		DataManager.getInstance(app()).getHosSummary().save(app(), reports);

		AtvVehicleInspectionReportList list = Robolectric.buildActivity(AtvVehicleInspectionReportList.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.page_vehicle_inspection_report_listview);
		assertEquals(2, view.getAdapter().getCount());
		// newest first, shown as defective
		android.view.View top = view.getAdapter().getView(0, null, view);
		assertEquals("Mary Jones", ((TextView) top.findViewById(R.id.page_inspection_item_driver_name)).getText().toString());
		assertEquals("Defects Reported", ((TextView) top.findViewById(R.id.page_inspection_item_defect_yes_no)).getText().toString());

		EditText search = (EditText) list.findViewById(R.id.page_list_search_keyword);
		// Filtering follows each text change and ignores case. "smith" matches a driver name,
		// "trl-3" the trailer TRL-3, "trk-" both TRK-1 and TRK-7, and "nobody" neither.
		search.setText("smith");
		assertEquals(1, view.getAdapter().getCount());
		search.setText("trl-3");
		assertEquals(1, view.getAdapter().getCount());
		search.setText("trk-");
		assertEquals(2, view.getAdapter().getCount());
		search.setText("nobody");
		assertEquals(0, view.getAdapter().getCount());
		list.findViewById(R.id.page_list_search_clear_button).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(2, view.getAdapter().getCount());

		// With the filter cleared, position 0 is again Mary Jones's defective report.
		shadowOf(view).performItemClick(0);
		AtvVehicleInspectionDisplay display = follow(list, AtvVehicleInspectionDisplay.class);
		assertEquals("Brake light out", ((TextView) display.findViewById(R.id.page_vehicle_inspection_display_detail)).getText().toString());
		assertEquals("Mary Jones", ((TextView) display.findViewById(R.id.page_vehicle_inspection_display_driver_name)).getText().toString());
		display.findViewById(R.id.page_vehicle_inspection_display_ok).performClick();
		assertTrue(display.isFinishing());
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds. It drains the main looper after
	 * each sleep so callbacks posted from background threads run. The final assertion fails the
	 * test if done never turns true.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void inspectionIsUploadedAndTheServersReportsComeBackIntoTheList() throws Exception {
		FleetServer server = FleetServer.start();
		try {
			// Here the process is reset after the server starts, and the driver signs in through
			// the web-service login as jsmith.
			HosTestSupport.reset();
			DriverSession john = WebServiceTestSupport.login(HosTestSupport.app(), "jsmith", "truck42");
			assertNotNull(john);
			assertTrue(john.updateRule(HosTestSupport.completeRule()));
			john.setDutyEnabled(true);
			final long unit = 354000000000501L;
			EventUploader truck = new EventUploader();
			truck.setDeviceId("Truck 501");
			truck.setTimeoutMillis(Long.valueOf(unit));
			DataManager.getInstance(app()).setHosSummary(truck);

			AtvVehicleInspection inspection = Robolectric.buildActivity(AtvVehicleInspection.class).setup().get();
			// No defects queues a report directly, without a defects screen.
			inspection.findViewById(R.id.page_vehicle_inspection_no_defects).performClick();
			idle();
			assertEquals(1, HosSyncQueue.size());

			// Start id 1 runs one sync pass; waiting until the queue is empty means the upload
			// finished, leaving one inspection record on the server.
			Robolectric.buildService(SvcSyncHosData.class).create().startCommand(0, 1);
			waitFor(() -> HosSyncQueue.size() == 0);
			assertEquals(1, server.data().records(FleetData.INSPECTION).size());
			// another driver's report the server holds for this vehicle
			java.util.Map<String, String> other = new java.util.HashMap<String, String>(server.data().records(FleetData.INSPECTION).get(0));
			// The copy keeps every field of the uploaded record and changes only dn and pk, so the
			// server holds two records for this vehicle.
			other.put("dn", "Mary Jones");
			other.put("pk", "2");
			server.data().add(FleetData.INSPECTION, other);

			// the list is open while the sync downloads: it reloads when the download ends
			final AtvVehicleInspectionReportList list = Robolectric.buildActivity(AtvVehicleInspectionReportList.class).setup().get();
			final ListView view = (ListView) list.findViewById(R.id.page_vehicle_inspection_report_listview);
			assertTrue(view.getAdapter().getCount() < 2);
			// The flag is raised before the second start, whose pass is expected to bring both
			// records into the list that is already open.
			SvcSyncHosData.inspectionPending = true;
			Robolectric.buildService(SvcSyncHosData.class).create().startCommand(0, 2);
			waitFor(() -> view.getAdapter().getCount() == 2);
			assertEquals(android.view.View.INVISIBLE, list.findViewById(R.id.control_action_bar_progress).getVisibility());
			android.view.View top = view.getAdapter().getView(0, null, view);
			// Both records share truck and defect fields, so row 0 shows No Defects and TRK-1
			// whichever record comes first.
			assertEquals("No Defects", ((TextView) top.findViewById(R.id.page_inspection_item_defect_yes_no)).getText().toString());
			assertEquals("TRK-1", ((TextView) top.findViewById(R.id.page_inspection_item_truck_name)).getText().toString());
			EditText search = (EditText) list.findViewById(R.id.page_list_search_keyword);
			search.setText("jones");
			assertEquals(1, view.getAdapter().getCount());
		} finally {
			// Runs even when an assertion above fails, so the server never outlives the test.
			server.stop();
		}
	}
}
