/*
 * Runs the app's background sync services, SvcSyncHosData, SvcSyncJobData, SvcSyncTimecardStatus
 * and SvcFile, along with the time-master broadcast, the push message service and the watcher
 * provider, against a FleetServer. setUp starts the server, empties the four file-backed queues
 * and logs in as driver 42. Queue tests add an item through the app's own entry point and check
 * that a start of the matching service was requested. They then run the service themselves, either
 * by runSync or on its worker thread, and compare the queue with server.data().
 */
package com.briratro.redbull.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;


import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.dutystatus.StatusUpdate;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.TripSummary;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.gcm.GCMService;
import com.briratro.redbull.android.provider.WatcherSetttingProvider;
import com.briratro.redbull.host.ws.FleetData;
import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.ws.FleetServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The background sync services, each through its own queue, against the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {

	private Application app;
	private FleetServer server;
	private DriverSession driver;

	@Before
	public void setUp() throws Exception {
		// the log files stay out of this application's: the log upload sends its own file only
		Phone.newProcess(false);
		app = RuntimeEnvironment.getApplication();
		server = WebServiceTestSupport.startServer();
		// The queues are static fields backed by files, so entries left from an earlier test would
		// otherwise be sent in this one and throw off the record counts.
		drain(SvcSyncHosData.driverStatusQueue);
		drain(SvcSyncJobData.jobSessionStore);
		drain(SvcSyncTimecardStatus.timecardStore);
		drain(SvcFile.sessionStore);
		// Logs in only after the queues are drained; the status and punch builders below use the
		// returned id 42.
		driver = WebServiceTestSupport.login(app, "jsmith", "truck42");
		assertNotNull(driver);
	}

	@After
	public void tearDown() {
		WebServiceTestSupport.stopServer();
	}

	/**
	 * Removes items one at a time through peek and removeItem, then calls save so the emptied
	 * state is written to the queue's files as well.
	 */
	private void drain(FileBackedList queue) {
		while (!queue.isEmpty())
			queue.removeItem(queue.peek());
		queue.save(app);
	}

	/**
	 * Builds a one-hour status for driver 42 that starts at the given UTC hour on a fixed day. Its
	 * string fields are set to empty rather than left null.
	 */
	private StatusRecord status(int code, int hour) {
		StatusRecord record = new StatusRecord();
		record.setRecordType(42);
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		start.set(2026, Calendar.DECEMBER, 16, hour, 0, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR, 1);
		record.setStatusTime(start);
		record.setEndTime(end);
		record.setStatusCode(code);
		record.setDriverId("354000000000501");
		record.setLocation("Chicago, IL");
		record.setEndLocation("");
		record.setVehicleId("");
		record.setDriverName("");
		record.setTruck("");
		record.setNote("");
		record.setLabel("Truck 501");
		return record;
	}

	private TimecardEvent punch(int type, Calendar time) {
		// Every punch uses the current UTC time as its third argument and the same coordinates;
		// only the type and the given time change between calls.
		return new TimecardEvent(42, type, Calendar.getInstance(TimeZone.getTimeZone("UTC")), time, Double.valueOf(41.88), Double.valueOf(-87.63));
	}

	/**
	 * Takes started-service intents off the shadow application until one targets the given class,
	 * and returns null when none is left. Intents for other services are consumed on the way, so a
	 * later search will not see them.
	 */
	private Intent nextStartedService(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
				return intent;
		return null;
	}

	@Test
	public void statusChangeReachesTheServerAndSurvivesARestartWhileItIsDown() throws Exception {
		SvcSyncHosData.enqueueItem(app, status(3, 8));
		// enqueueItem both stores the record and requests a start of SvcSyncHosData; the test then
		// runs the service itself.
		assertNotNull(nextStartedService(SvcSyncHosData.class));
		SvcSyncHosData service = Robolectric.buildService(SvcSyncHosData.class).create().get();
		// One runSync pass sends the queued status and removes it from the queue once the server
		// has stored it.
		service.runSync();
		assertEquals(1, server.data().records(FleetData.STATUS).size());
		assertTrue(SvcSyncHosData.driverStatusQueue.isEmpty());

		WebServiceTestSupport.stopServer();
		SvcSyncHosData.enqueueItem(app, status(1, 9));
		// With the server stopped, the pass cannot send, so the new status stays queued and the
		// size is 1.
		service.runSync();
		assertEquals(1, SvcSyncHosData.driverStatusQueue.size());

		// restart: the queue is read back from its files
		SvcSyncHosData.driverStatusQueue = new FileBackedList("driverstatus.dat", "driverstatus.dat.bk", "driverstatus.dat.bk.tmp");
		// A new list read from the same three file names holds the status with code 1, which shows
		// the unsent item was written to disk.
		assertEquals(1, ((StatusRecord) SvcSyncHosData.driverStatusQueue.peek()).getStatusCode());
		// restartServer brings back the data held when the server stopped, so the first status is
		// still stored and the resent one becomes record index 1.
		server = WebServiceTestSupport.restartServer();
		Robolectric.buildService(SvcSyncHosData.class).create().get().runSync();
		assertTrue(SvcSyncHosData.driverStatusQueue.isEmpty());
		List<Map<String, String>> stored = server.data().records(FleetData.STATUS);
		assertEquals(2, stored.size());
		// The stored record's stcd field is "1", matching the status queued while the server was
		// down.
		assertEquals("1", stored.get(1).get("stcd"));
	}

	@Test
	public void aSyncServiceStoppedWhileItWaitsForItsNextPassReleasesItsWakeLock() throws Exception {
		SvcSyncHosData.enqueueItem(app, status(3, 8));
		ServiceController<SvcSyncHosData> controller = Robolectric.buildService(SvcSyncHosData.class).create();
		// onStart, rather than runSync, starts the service's own worker thread, kept in
		// syncThread, which holds the wake lock while it loops.
		controller.get().onStart(new Intent(app, SvcSyncHosData.class), 1);
		Thread thread = controller.get().syncThread;
		// the status goes out, then the thread sleeps before its next pass
		long until = System.currentTimeMillis() + 20000;
		// Polls every 20 ms for up to 20000 ms, until the queue is empty and the worker is parked
		// in ServiceStopTask between passes.
		while (!(SvcSyncHosData.driverStatusQueue.isEmpty() && sleepsBetweenPasses(thread)) && System.currentTimeMillis() < until)
			Thread.sleep(20);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Destroying the service while the worker waits must end the thread and release the lock;
		// join limits the wait to 5000 ms before the check.
		controller.destroy();
		thread.join(5000);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Walks the stack from the top, skips java.lang.Thread frames such as sleep, and reports
	 * whether the first other frame belongs to ServiceStopTask. A thread that has ended has an
	 * empty stack, which gives false.
	 */
	private static boolean sleepsBetweenPasses(Thread thread) {
		for (StackTraceElement frame : thread.getStackTrace())
			if (!frame.getClassName().equals("java.lang.Thread"))
				return frame.getClassName().equals(ServiceStopTask.class.getName());
		return false;
	}

	@Test
	public void jobUpdateReachesTheServerAndTheJobListComesBack() throws Exception {
		// the job download stores the driver's jobs
		assertTrue(Robolectric.buildService(SvcSyncJobData.class).create().get().canSync());
		// Picks job 9001 out of the stored list; if several jobs shared that id, the last one
		// would be kept.
		DutyStatus job = null;
		for (Object j : driver.loadJobs())
			if (((DutyStatus) j).getLogId() == 9001L)
				job = (DutyStatus) j;
		assertNotNull(job);
		StatusUpdate update = new StatusUpdate(app);
		update.setKind(42);
		update.setId(job.getLogId());
		update.setStatusCode(4);
		update.setTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
		// applyUpdate records status 4 for job 9001, returns true and requests a start of
		// SvcSyncJobData.
		assertTrue(job.applyUpdate(app, update));
		assertNotNull(nextStartedService(SvcSyncJobData.class));

		SvcSyncJobData service = Robolectric.buildService(SvcSyncJobData.class).create().get();
		// Runs the sync on its worker thread and joins it for up to 30000 ms. Idling the main
		// looper afterwards delivers what the service posted there before the broadcasts are read.
		service.onStart(new Intent(app, SvcSyncJobData.class), 1);
		service.syncThread.join(30000);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(SvcSyncJobData.jobSessionStore.isEmpty());
		// the new job's acknowledgement (2) from the first download, then the driver's update
		List<Map<String, String>> updates = server.data().records(FleetData.JOB_UPDATE);
		assertEquals(2, updates.size());
		assertEquals("9001", updates.get(1).get("id"));
		assertEquals("4", updates.get(1).get("st"));
		// The server's stored job now carries status 4 too, not only the update log.
		assertEquals("4", server.data().jobs.get(0).get("st"));
		// Scans every broadcast sent so far and keeps the last one with the SvcUpdateJobs action;
		// its Success extra must be true.
		Intent finished = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.briratro.redbull.android.service.SvcUpdateJobs".equals(i.getAction()))
				finished = i;
		assertNotNull(finished);
		assertTrue(finished.getBooleanExtra("com.briratro.redbull.android.service.SvcUpdateJobs.Success", false));
	}

	@Test
	public void timecardPunchReachesTheServerAndAnInconsistentOneIsDropped() {
		// earlier is 3 hours before now and later is 30 minutes after it; both are built from the
		// same now.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar earlier = (Calendar) now.clone();
		earlier.add(Calendar.HOUR, -3);
		Calendar later = (Calendar) now.clone();
		later.add(Calendar.MINUTE, 30);
		// saveTimecardAction queues the punch and requests a start of SvcSyncTimecardStatus.
		DriverSession.saveTimecardAction(app, punch(1, now));
		assertNotNull(nextStartedService(SvcSyncTimecardStatus.class));
		SvcSyncTimecardStatus service = Robolectric.buildService(SvcSyncTimecardStatus.class).create().get();
		service.runSync();
		assertTrue(SvcSyncTimecardStatus.timecardStore.isEmpty());

		// earlier than the punch the server holds: inconsistent, dropped; the next one goes through
		DriverSession.saveTimecardAction(app, punch(3, earlier));
		DriverSession.saveTimecardAction(app, punch(3, later));
		// After this pass one item is left: the earlier punch was dropped, and the later one waits
		// for the next pass.
		service.runSync();
		assertEquals(1, SvcSyncTimecardStatus.timecardStore.size());
		// Idling the main looper shows the failure toast for the dropped punch.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Timecard Status failed to upload.", ShadowToast.getTextOfLatestToast());
		service.runSync();
		assertTrue(SvcSyncTimecardStatus.timecardStore.isEmpty());
		List<Map<String, String>> stored = server.data().records(FleetData.TIMECARD);
		// Two stored punches, the first one and the later one; type 3 at index 1 shows the earlier
		// punch never reached the server.
		assertEquals(2, stored.size());
		assertEquals("3", stored.get(1).get("st"));
	}

	@Test
	public void fileIsUploadedAndDownloadedBackToTheFilesDir() throws Exception {
		// The local path is the vehicle name followed by the file name, V501 plus sig-9001.png;
		// the upload reads from it and the download writes back to it.
		File local = new File(app.getFilesDir(), "V501" + "sig-9001.png");
		byte[] content = "signature".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(local);
		out.write(content);
		out.close();
		TripSummary upload = new TripSummary();
		upload.setVehicleName("V501");
		upload.setDriverName("sig-9001.png");
		upload.setLocation("rb-driver-files");
		// Distance 1 here and 0 below pick upload and download, and the location carries the store
		// name.
		upload.setDistance(1);
		SvcFile.start(app, upload);
		assertNotNull(nextStartedService(SvcFile.class));
		SvcFile service = Robolectric.buildService(SvcFile.class).create().get();
		service.runSync();
		assertTrue(SvcFile.sessionStore.isEmpty());
		// The object is stored under the file name alone, without the V501 prefix.
		assertArrayEquals(content, server.data().object("rb-driver-files", "sig-9001.png"));

		// the uploaded file leaves the device
		assertFalse(local.exists());
		TripSummary download = new TripSummary();
		download.setVehicleName("V501");
		download.setDriverName("sig-9001.png");
		download.setLocation("rb-driver-files");
		download.setDistance(0);
		SvcFile.start(app, download);
		// The same service instance runs a second pass, which picks up the newly queued download.
		service.runSync();
		assertTrue(SvcFile.sessionStore.isEmpty());
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void syncAlarmStartsTheHosSync() {
		// SvcTimeMaster is created first and the started services are cleared after it, so any HOS
		// start found later was requested in response to the broadcast.
		Robolectric.buildService(SvcTimeMaster.class).create();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("com.briratro.redbull.android.service.SvcTimeMaster"));
		// Idling the main looper delivers the broadcast to its receivers.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(nextStartedService(SvcSyncHosData.class));
	}

	@Test
	public void pushMessageLogUploadsTheLogFiles() throws Exception {
		// The log file goes into files/log before the push arrives.
		File logDir = new File(app.getFilesDir(), "log");
		logDir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(logDir, "driverapp.log"));
		out.write("log line\n".getBytes("UTF-8"));
		out.close();

		GCMService service = Robolectric.buildService(GCMService.class).create().get();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("cmd", "log");
		// A push with cmd set to log. The upload completes later, so the loop idles the main
		// looper and sleeps until rb-logs holds a key or 20000 ms pass.
		service.onStartCommand(message, 0, 1);
		long until = System.currentTimeMillis() + 20000;
		while (server.data().objectKeys("rb-logs").isEmpty() && System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		List<String> keys = server.data().objectKeys("rb-logs");
		assertEquals(1, keys.size());
		// The key ends with the driver id and file name, -42-driverapp.log; the part before that
		// is not checked.
		assertTrue(keys.get(0), keys.get(0).endsWith("-42-driverapp.log"));
	}

	@Test
	public void providerAnswersTheWatcherFromTheStoredDriver() {
		// Registers the provider under the com.briratro.redbull.android authority so the query URI
		// below reaches it.
		WatcherSetttingProvider provider = Robolectric.setupContentProvider(WatcherSetttingProvider.class, "com.briratro.redbull.android");
		Cursor cursor = provider.query(Uri.parse("content://com.briratro.redbull.android/watcher"), null, null, null, null);
		assertTrue(cursor.moveToFirst());
		// The provider returns one row: column 0 holds the package name and column 1 the string
		// true, and moveToNext returning false shows there is no second row.
		assertEquals(app.getPackageName(), cursor.getString(0));
		assertEquals("true", cursor.getString(1));
		assertFalse(cursor.moveToNext());
	}
}
