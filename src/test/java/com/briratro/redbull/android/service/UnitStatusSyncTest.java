/*
 * Checks HOS sync when the handset has no network and only the vehicle unit can be reached. The
 * test clears the connectivity manager's networks, stores one time zone and driver 4711 through
 * DataManager, inserts one status into the database and queues it with SvcSyncHosData. Only then
 * does it link the unit and start ServiceDispatcher. It polls first for the upload, then for the
 * download, and finally reads the database back.
 */
package com.briratro.redbull.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.serial.ServiceDispatcher;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.host.unit.UnitLink;
import com.briratro.redbull.host.unit.VehicleUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * HOS sync through the in-vehicle unit (no internet): a queued status change is uploaded and its
 * result clears it from the queue; the download brings the unit's record into the database.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitStatusSyncTest {

	/**
	 * JUnit builds a new test object for every test method, so each test gets its own unit.
	 */
	private final VehicleUnit unit = new VehicleUnit(1234);
	private ServiceController dispatcher;

	@After
	public void tearDown() {
		// dispatcher is still null if the test fails before starting it; the unit is closed in
		// either case.
		if (dispatcher != null) {
			dispatcher.destroy();
		}
		unit.close();
	}

	@Test
	public void statusChangeIsUploadedAndDownloadedBack() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		AppLogger.getInstance(app);
		// the handset has no network: the sync goes through the unit
		DeviceInfoManager.getInstance(app);
		// connectivityManager is a private static field, read by reflection with a null instance,
		// so that its shadow can be emptied of networks. It is set by the getInstance call made
		// just before.
		Field manager = DeviceInfoManager.class.getDeclaredField("connectivityManager");
		manager.setAccessible(true);
		shadowOf((ConnectivityManager) manager.get(null)).clearAllNetworks();
		DataManager data = DataManager.getInstance(app);
		List zones = new ArrayList();
		RuleEntry zone = new RuleEntry();
		zone.setRuleId(5);
		zone.setLabel("America/Chicago");
		zone.setActive(true);
		zones.add(zone);
		// setDrivers receives a list holding one active RuleEntry with id 5 and zone
		// America/Chicago.
		data.setDrivers(zones);
		final DriverSession driver = new DriverSession(app);
		driver.setDriverId(4711);
		driver.setDriverKey("jdoe");
		// The password goes into setDriverName and the user name into setDriverKey, the same
		// mapping WebServiceTestSupport.login uses.
		driver.setDriverName("secret");
		driver.setDeviceId("jdoe");
		driver.setStatusDetail("");
		Map settings = new HashMap();
		settings.put("HOURS_OF_SERVICE", 1);
		driver.setSettings(settings);
		// Stores this session as the current driver before anything is queued.
		data.setDriver(driver, false);

		// a status change of the driver, stored and queued as the driver session does
		StatusRecord status = new StatusRecord();
		status.setRecordType(4711);
		status.setDriverId("4711");
		Calendar now = Calendar.getInstance();
		now.set(Calendar.MILLISECOND, 0);
		status.setStatusTime(now);
		status.setEndTime(now);
		status.setStatusCode(3);
		status.setLocation("Depot");
		status.setEndLocation("");
		status.setVehicleId("");
		status.setDriverName("");
		status.setTruck("");
		status.setNote("");
		status.setLabel("");
		status.setMarker(Character.valueOf('C'));
		// The database insert's return value becomes the status timestamp before the status is
		// queued, so the queued record carries it.
		status.setTimestamp(RedbullDao.getInstance(app).insertStatus(status));
		SvcSyncHosData.enqueueItem(app, status);

		// The unit is linked only after the status is queued, so the dispatcher finds a non-empty
		// queue from its start.
		UnitLink.connect(app, unit);
		dispatcher = Robolectric.buildService(ServiceDispatcher.class).create().startCommand(0, 1);

		assertTrue("not uploaded", UnitLink.waitFor(new Callable() {
			public Object call() {
				// Upload is done when the unit has counted exactly one status change and
				// stopSync() returns 0.
				return unit.getStatusChangeCount() == 1 && SvcSyncHosData.stopSync() == 0;
			}
		}, 20000));
		assertTrue("not downloaded", UnitLink.waitFor(new Callable() {
			public Object call() {
				// Download is done when hosLogPending is false and the driver has a positive last
				// HOS time.
				return !SvcSyncHosData.hosLogPending && driver.getLastHosTime() > 0;
			}
		}, 20000));
		// The range 0 to Long.MAX_VALUE covers every record for driver 4711, and exactly one row
		// must remain after upload and download.
		List stored = RedbullDao.getInstance(app).listStatusesInRange(4711, 0, Long.MAX_VALUE);
		assertEquals(1, stored.size());
		StatusRecord back = (StatusRecord) stored.get(0);
		// The row's db key equals the driver's last HOS time, and its trailer, which the queued
		// status never set, now starts with unit-.
		assertEquals(Long.valueOf(driver.getLastHosTime()), back.getDbKey());
		assertNotNull(back.getTrailer());
		assertTrue(back.getTrailer().startsWith("unit-"));
		assertEquals("Depot", back.getLocation());
	}
}
