/*
 * Exercises DriverAppServiceClient and TransferManager against a FleetServer that is started fresh
 * before each test and stopped after it. Most tests first log in through
 * WebServiceTestSupport.login, which stores the returned driver as the current one. They then
 * compare what the client returns with what server.data() holds. The last test stops the server
 * partway through and checks the value each call returns when no server answers.
 */
package com.briratro.redbull.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briratro.redbull.android.data.dutystatus.DutyStatus;
import com.briratro.redbull.android.data.hos.DriverDetail;
import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.presign.TransferManager;
import com.briratro.redbull.host.ws.FleetData;
import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.ws.FleetServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web-service client against the local stand-in server: login, a duty status posted and
 * listed back, the time-zone and job lists, a file through the object store, and a server that is
 * down.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverAppServiceClientTest {

	private Context context;
	private FleetServer server;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		context = RuntimeEnvironment.getApplication();
		// startServer stops any server still running before it starts a new one, so each test
		// begins against a newly started server.
		server = WebServiceTestSupport.startServer();
	}

	@After
	public void tearDown() {
		WebServiceTestSupport.stopServer();
	}

	@Test
	public void loginIsCheckedByTheServer() {
		DriverDetails good = DriverAppServiceClient.getInstance(context).login("jsmith", "truck42");
		assertEquals("Success", good.getLicenseState());
		assertEquals(42, good.getEmployeeId());
		// On a successful login the reply's first and last name fields carry driver 42's token and
		// signing key, and the phone field carries the store name the file test uses.
		// WebServiceTestSupport.login copies the two names into the session as the last status
		// code and text.
		assertEquals(server.data().driverById(42).token, good.getFirstName());
		assertEquals(server.data().driverById(42).signingKey, good.getLastName());
		assertEquals("rb-driver-files", good.getPhone());

		// A wrong password still returns a details object while the server is up, only with a
		// state other than Success.
		DriverDetails wrong = DriverAppServiceClient.getInstance(context).login("jsmith", "truck43");
		assertFalse("Success".equals(wrong.getLicenseState()));
	}

	@Test
	public void dutyStatusPostedIsListedBack() {
		DriverSession driver = WebServiceTestSupport.login(context, "jsmith", "truck42");
		assertNotNull(driver);
		StatusRecord record = new StatusRecord();
		// The driver id from the session goes into setRecordType; the listing below asks for
		// driver 42, the id the login returned.
		record.setRecordType(driver.getDriverId());
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		start.set(2026, Calendar.DECEMBER, 16, 8, 30, 0);
		Calendar end = (Calendar) start.clone();
		// A two-hour span; after the round trip only the start time is compared.
		end.add(Calendar.HOUR, 2);
		record.setStatusTime(start);
		record.setEndTime(end);
		record.setStatusCode(3);
		record.setLocation("Chicago, IL");

		DriverDetail reply = DriverAppServiceClient.getInstance(context).postDriverStatus(record);
		// Driver number 0 marks a successful post here; the server-down test expects -1 from the
		// same call.
		assertEquals(0, reply.getDriverNumber());
		assertEquals(1, server.data().records(FleetData.STATUS).size());

		List statuses = DriverAppServiceClient.getInstance(context).getStops(42, 0L);
		assertEquals(1, statuses.size());
		StatusRecord back = (StatusRecord) statuses.get(0);
		assertEquals(3, back.getStatusCode());
		// The listed record's trailer matches the driver name carried in the post reply.
		assertEquals(reply.getDriverName(), back.getTrailer());
		// Compared in whole seconds (millis / 1000), so a sub-second difference does not fail the
		// test.
		assertEquals(start.getTimeInMillis() / 1000, back.getStatusTime().getTimeInMillis() / 1000);
		// nothing newer than the status's own ticks
		assertEquals(0, DriverAppServiceClient.getInstance(context).getStops(42, back.getDbKey()).size());
	}

	@Test
	public void timeZonesAndJobsParseIntoTheAppsObjects() {
		assertNotNull(WebServiceTestSupport.login(context, "jsmith", "truck42"));
		List zones = DriverAppServiceClient.getInstance(context).getTimeZones();
		// Five zones come back in server order; index 3 is checked as inactive and index 0 as
		// active.
		assertEquals(5, zones.size());
		RuleEntry arizona = (RuleEntry) zones.get(3);
		assertEquals(4, arizona.getRuleId());
		assertEquals("America/Phoenix", arizona.getLabel());
		assertFalse(arizona.isActive());
		assertTrue(((RuleEntry) zones.get(0)).isActive());

		// Called with 0L as the second argument, this returns both of the server's jobs; the first
		// one is checked field by field.
		List jobs = DriverAppServiceClient.getInstance(context).getActiveJobs(42, 0L);
		assertEquals(2, jobs.size());
		DutyStatus job = (DutyStatus) jobs.get(0);
		assertEquals(9001L, job.getLogId());
		assertEquals("Deliver pallets", job.getDriverName());
		assertEquals(1, job.getStatus());
		assertEquals("Acme Foods", job.getSource());
		// Compared as Float objects, so the latitude must match exactly rather than within a
		// delta.
		assertEquals(Float.valueOf(41.85f), job.getLatitude());
	}

	@Test
	public void fileIsStoredAndFetchedThroughTransferManager() throws Exception {
		assertNotNull(WebServiceTestSupport.login(context, "jsmith", "truck42"));
		File upload = new File(context.getFilesDir(), "sig-9001.png");
		byte[] content = "signature image bytes".getBytes("UTF-8");
		// The upload source is written into the app's files directory first, because upload takes
		// a File.
		FileOutputStream out = new FileOutputStream(upload);
		out.write(content);
		out.close();

		TransferManager transfer = new TransferManager(context);
		// A TransferManager built after login reports the server's access key as its token.
		assertEquals(server.data().accessKey, transfer.getToken());
		assertTrue(transfer.upload("rb-driver-files", "jobs/sig-9001.png", upload));
		assertArrayEquals(content, server.data().object("rb-driver-files", "jobs/sig-9001.png"));

		// Downloaded to a different path, so the comparison reads the fetched copy and not the
		// uploaded file.
		File back = new File(context.getFilesDir(), "fetched/sig-9001.png");
		assertTrue(new TransferManager(context).download("rb-driver-files", "jobs/sig-9001.png", back.getAbsolutePath()));
		assertArrayEquals(content, Files.readAllBytes(back.toPath()));

		// a key the store does not hold
		assertFalse(new TransferManager(context).download("rb-driver-files", "jobs/none.png", back.getAbsolutePath()));
	}

	@Test
	public void serverDownGivesTheDocumentedFailureValues() {
		assertNotNull(WebServiceTestSupport.login(context, "jsmith", "truck42"));
		// The server is stopped after the login, so the driver stays stored while every call below
		// finds no server.
		WebServiceTestSupport.stopServer();
		DriverAppServiceClient client = DriverAppServiceClient.getInstance(context);

		// With no server, login returns null, unlike the wrong-password case, which returns a
		// failed details object.
		assertNull(client.login("jsmith", "truck42"));
		assertNull(client.getTimeZones());
		assertNull(client.getActiveJobs(42, 0L));
		StatusRecord record = new StatusRecord();
		record.setRecordType(42);
		record.setStatusTime(Calendar.getInstance());
		record.setEndTime(Calendar.getInstance());
		// postDriverStatus still returns a reply object, with driver number -1 instead of the 0 a
		// successful post gives.
		assertEquals(-1, client.postDriverStatus(record).getDriverNumber());
		assertFalse(client.registerForPushNotifications("local-reg"));
		// getToken gives null when the server cannot be reached.
		assertNull(new TransferManager(context).getToken());
	}
}
