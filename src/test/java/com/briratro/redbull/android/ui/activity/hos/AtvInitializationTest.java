/*
 * Drives vehicle connection from the HOS dashboard end to end under Robolectric, against a
 * FleetServer started per test and a VehicleUnit with id 7001 that the Bluetooth scan finds.
 * connectVehicle goes from the dashboard to AtvInitialization (request 100), then through the scan
 * broadcasts to the AtvVehicle picker (request 102), then to SvcBluetoothConnect, and returns the
 * truck-number question. Each test answers that question, and backToDashboard hands the
 * initialisation result to the dashboard. tearDown releases the unit and the server after every
 * test, and the trailer test uses only the rule stored in setUp.
 */
package com.briratro.redbull.android.ui.activity.hos;

import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.app;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.SvcBluetoothConnect;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.host.unit.UnitLink;
import com.briratro.redbull.host.unit.VehicleUnit;
import com.briratro.redbull.host.ws.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Vehicle initialisation, the vehicle picker and truck and trailers. */
@RunWith(RobolectricTestRunner.class)
public class AtvInitializationTest {
	private FleetServer server;
	/**
	 * The unit id 7001 matches the "imei" entry of vehicle 701, and the picker later lists only
	 * that vehicle.
	 */
	private final VehicleUnit unit = new VehicleUnit(7001);
	private DriverSession driver;
	private AtvHosDashboard dashboard;
	private AtvInitialization init;

	private static Map<String, String> vehicle(String id, String label, String registration, String unitId) {
		// Builds one vehicle entry in the keyed form the server's data list holds; the keys are
		// fixed strings and are used as they stand.
		Map<String, String> v = new HashMap<String, String>();
		v.put("void", id);
		v.put("lab", label);
		v.put("reg", registration);
		v.put("imei", unitId);
		return v;
	}

	/** A driver of the web-service stand-in, signed in as the login does it. */
	static DriverSession signInServerDriver() throws Exception {
		// reset runs first, so nothing left by an earlier test survives into the session stored
		// below.
		HosTestSupport.reset();
		HosTestSupport.loadZones();
		DriverSession session = new DriverSession(app());
		session.setDriverId(42);
		session.setDriverKey("jsmith");
		session.setDriverName("truck42");
		session.setDeviceId("John Smith");
		session.setLastStatusCode("biscuit");
		Map settings = new HashMap();
		settings.put("HOURS_OF_SERVICE", Integer.valueOf(1));
		session.setSettings(settings);
		session.setRuleSetType(1);
		// setDriver must report success before the nav menu is built and the data manager is
		// marked active; pushing AtvHosDashboard onto the screen stack then makes it the current
		// screen.
		assertTrue(DataManager.getInstance(app()).setDriver(session, false));
		DataManager.getInstance(app()).buildNavMenu();
		DataManager.getInstance(app()).setActive(true);
		((AppUIShareData) app()).getScreenStack().push(AtvHosDashboard.class);
		return session;
	}

	@Before
	public void setUp() throws Exception {
		server = FleetServer.start();
		// Both vehicles are registered before the driver signs in and before any scan runs.
		server.data().vehicles.add(vehicle("701", "Truck 701", "RB70ONE", "7001"));
		server.data().vehicles.add(vehicle("702", "Truck 702", "RB70TWO", "7002"));
		// Bluetooth connect and scan permissions are granted on the application, so the scan and
		// the connection are not refused.
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		driver = signInServerDriver();
		// The complete rule supplies truck number TRK-1, which the question compares against, and
		// trailer TRL-9, which AtvTruckTrailers shows.
		assertTrue(driver.updateRule(HosTestSupport.completeRule()));
		dashboard = Robolectric.buildActivity(AtvHosDashboard.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		// Each test starts its own server, and the unit field is new for each test instance, so
		// both are released after every test.
		unit.close();
		server.stop();
	}

	/**
	 * Connect vehicle on the dashboard: the unit is found, the server names its vehicle, the
	 * driver picks it and the link comes up. Returns the truck-number question.
	 */
	private AlertDialog connectVehicle() throws Exception {
		// The connect button first asks for confirmation; its positive button makes the dashboard
		// start AtvInitialization for result with code 100.
		dashboard.findViewById(R.id.page_hos_dashboard_connect).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		assertEquals(AtvInitialization.class.getName(), started.intent.getComponent().getClassName());
		init = Robolectric.buildActivity(AtvInitialization.class, started.intent).setup().get();
		idle();

		// the scan finds the unit
		BluetoothDevice box = UnitLink.device(unit);
		// A found-device broadcast followed by the end-of-discovery one ends the scan; the action
		// string is the value of BluetoothAdapter.ACTION_DISCOVERY_FINISHED.
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, box);
		app().sendBroadcast(found);
		app().sendBroadcast(new Intent("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
		idle();

		// the server names its vehicle; the driver picks it
		ShadowActivity.IntentForResult picker = shadowOf(init).getNextStartedActivityForResult();
		assertNotNull(picker);
		assertEquals(102, picker.requestCode);
		AtvVehicle vehicles = Robolectric.buildActivity(AtvVehicle.class, picker.intent).setup().get();
		ListView list = (ListView) vehicles.findViewById(R.id.page_hos_vehicle_listview);
		// Of the two server vehicles, only Truck 701, whose unit id matches the found box, is
		// offered.
		assertEquals(1, list.getAdapter().getCount());
		TextView label = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.page_hos_vehicle_item_label);
		assertEquals("Truck 701", label.getText().toString());
		// Clicking the row finishes the picker, and its result is delivered to AtvInitialization
		// by hand.
		shadowOf(list).performItemClick(0);
		assertTrue(vehicles.isFinishing());
		shadowOf(init).receiveResult(picker.intent, shadowOf(vehicles).getResultCode(), shadowOf(vehicles).getResultIntent());

		// the link comes up
		Intent connect = shadowOf(init).getNextStartedService();
		// Other services may have been started before the connect service, so they are skipped
		// until SvcBluetoothConnect turns up or the queue is empty.
		while (connect != null && !SvcBluetoothConnect.class.getName().equals(connect.getComponent().getClassName())) {
			connect = shadowOf(init).getNextStartedService();
		}
		assertNotNull(connect);
		assertEquals(SvcBluetoothConnect.class.getName(), connect.getComponent().getClassName());
		// Robolectric records started services without running them, so the connect service is
		// created and started by hand with flags 0 and start id 1.
		ServiceController<SvcBluetoothConnect> link = Robolectric.buildService(SvcBluetoothConnect.class, connect).create().startCommand(0, 1);
		// UnitLink.waitFor polls for up to 10000 ms until a showing dialog other than the connect
		// confirmation appears; that dialog is the truck-number question returned below.
		assertTrue(UnitLink.waitFor(new Callable() {
			public Object call() {
				return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
		// the connect task stops its service once connected
		assertTrue(shadowOf(link.get()).isStoppedBySelf());
		// destroy ends the service's lifecycle now that the service has stopped itself.
		link.destroy();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void backToDashboard() {
		// AtvInitialization must have finished with RESULT_OK; the dashboard is then given
		// RESULT_OK with no data intent.
		assertTrue(init.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());
		shadowOf(dashboard).receiveResult(new Intent(init, AtvInitialization.class), Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void connectedVehicleIsShownOnTheDashboard() throws Exception {
		AlertDialog question = connectVehicle();
		// keep the rule's truck number
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Answering no keeps the rule's truck number; idle lets the answer finish before the
		// result is passed back.
		idle();
		backToDashboard();

		// After the result, the dashboard shows the label of the picked vehicle.
		assertEquals("Truck 701", ((TextView) dashboard.findViewById(R.id.page_hos_dashboard_connected_vehicle)).getText().toString());
		// The unit id comes back as a long from the HOS summary's getTimeoutMillis, and as a
		// string from the stored driver's getCurrentStatusNote.
		assertEquals(7001L, DataManager.getInstance(app()).getHosSummary().getTimeoutMillis().longValue());
		// the unit is kept as the driver's paired box
		assertEquals("7001", RedbullDao.getInstance(app()).findDriver(driver.getDriverId()).getCurrentStatusNote());
		// The stored rule still has TRK-1 because the question was answered no.
		assertEquals("TRK-1", RedbullDao.getInstance(app()).findFeature(driver.getDriverId()).getName());
	}

	@Test
	public void differingTruckNumberIsReplacedOnYes() throws Exception {
		AlertDialog question = connectVehicle();
		// The question appears because the rule's truck number and the picked label differ, and it
		// names them in that order.
		assertEquals(app().getString(R.string.page_hos_initialization_replace_truck_number, "TRK-1", "Truck 701"),
				shadowOf(question).getMessage().toString());
		// Yes writes the vehicle label into both the stored rule and the driver's current rule.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		backToDashboard();

		assertEquals("Truck 701", RedbullDao.getInstance(app()).findFeature(driver.getDriverId()).getName());
		assertEquals("Truck 701", driver.getCurrentRule().getName());
	}

	@Test
	public void trailerNumberIsSavedAndKept() {
		// No connection is needed here: the screen reads the rule stored in setUp and pre-fills
		// TRL-9.
		AtvTruckTrailers screen = Robolectric.buildActivity(AtvTruckTrailers.class).setup().get();
		EditText trailer = (EditText) screen.findViewById(R.id.page_hos_setup_trailer_number);
		assertEquals("TRL-9", trailer.getText().toString());
		trailer.setText("TRL-42");
		// Saving shows a success dialog. Building the screen again reads the stored rule afresh,
		// which shows the new trailer number was kept and the truck number was left alone.
		screen.findViewById(R.id.page_hos_truck_trailer_save).performClick();
		idle();
		AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.page_hos_setup_update_truck_trailer_succ), shadowOf(saved).getMessage().toString());

		AtvTruckTrailers again = Robolectric.buildActivity(AtvTruckTrailers.class).setup().get();
		assertEquals("TRL-42", ((EditText) again.findViewById(R.id.page_hos_setup_trailer_number)).getText().toString());
		assertEquals("TRK-1", ((EditText) again.findViewById(R.id.page_hos_setup_truck_number)).getText().toString());
	}
}
