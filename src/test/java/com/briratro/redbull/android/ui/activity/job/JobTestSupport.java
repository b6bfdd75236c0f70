package com.briratro.redbull.android.ui.activity.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.JobSyncPass;
import com.briratro.redbull.android.service.SvcSyncJobData;
import com.briratro.redbull.android.service.WebServiceTestSupport;
import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.ws.FleetServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Set-up shared by the job screen tests: the fleet stand-in server, fresh singletons and queues,
 * a dispatch driver (tbrown, driver 44) signed in online as the login does and with a vehicle
 * assignment in place (paused), jobs added on the server, and the job sync run as the app starts it.
 */
final class JobTestSupport {
	static final int DRIVER = 44;

	static FleetServer server;

	private JobTestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setUp() throws Exception {
		Phone.newProcess();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		tearDown();
		server = FleetServer.start();
		// only the jobs a test adds
		synchronized (server.data()) {
			server.data().jobs.clear();
		}
	}

	static void tearDown() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Online login of the dispatch driver, with a vehicle assignment in place. */
	static DriverSession signIn() {
		DriverSession driver = WebServiceTestSupport.login(app(), "tbrown", "van44");
		assertNotNull(driver);
		assertEquals(DRIVER, driver.getDriverId());
		driver.pause();
		DataManager.getInstance(app()).buildNavMenu();
		return driver;
	}

	/** A calendar at the given day of this month, hour:00 UTC. */
	static Calendar dayOfThisMonth(int day, int hour) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** A job of the driver on the server, with the web service's element names. */
	static Map<String, String> addJob(long id, int status, Calendar start, String customer, double lat, double lon) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Map<String, String> job = new LinkedHashMap<String, String>();
		job.put("id", String.valueOf(id));
		job.put("dscp", "Job " + id);
		job.put("pr", "1");
		job.put("dur", "30");
		job.put("scht", utc.format(start.getTime()));
		job.put("nt", "");
		job.put("st", String.valueOf(status));
		job.put("dspr", "1500");
		job.put("drpr", "1250");
		job.put("crcd", "USD");
		job.put("sig", "");
		job.put("cucn", customer);
		job.put("poinm", customer + " site");
		job.put("lt", String.valueOf(lat));
		job.put("ln", String.valueOf(lon));
		job.put("cnnm", "Contact " + id);
		job.put("ad", id + " Main St");
		job.put("ph", "555-01" + (id % 100));
		job.put("jtnm", "Delivery");
		job.put("dpi", "1");
		job.put("pri", "1");
		job.put("sgi", "1");
		job.put("sc", "DEL");
		job.put("@driver", String.valueOf(DRIVER));
		synchronized (server.data()) {
			job.put("modticks", String.valueOf(server.data().nextTicks()));
			server.data().jobs.add(job);
		}
		return job;
	}

	/** The job sync as the app runs it when started: fetches the jobs, sends queued updates. */
	static void syncJobs() {
		JobSyncPass.runJobSync(new Intent(app(), SvcSyncJobData.class));
		idle();
	}
}
