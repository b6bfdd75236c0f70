/*
 * Checks TimeSyncManager against a local HTTP server whose dbtime endpoint answers with its own
 * clock two hours ahead, as UTC whole seconds. The first test waits for the background fetch that
 * the first getInstance with a context starts. It then checks the offset on getCurrentTime and
 * DateTimeUtils.getUserTimeMillis, and that each call returns a new UTC calendar. The second test
 * syncs once, stops the server, and checks that sync reports failure while the offset is kept. The
 * server must be up before getInstance is called.
 */
package com.briratro.redbull.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briratro.redbull.host.start.Phone;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's clock against a web service whose clock is two hours ahead of this device: a server
 * on the configured address (127.0.0.1:8642/ws) that answers /dbtime with its own time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeSyncManagerTest {
	/**
	 * Two hours, which is 7,200,000 ms.
	 */
	private static final long AHEAD = 2 * 3600000L;

	private HttpServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		app = RuntimeEnvironment.getApplication();
		DeviceInfoManager.getInstance(app);
	}

	@After
	public void tearDown() {
		// server is null when a test never started it or stopped it itself.
		if (server != null) {
			server.stop(0);
		}
	}

	private void startServerAhead() throws Exception {
		// The host and port are fixed and must match the address the app is configured to call.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
		server.createContext("/ws/dbtime", exchange -> {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The time is computed on each request, so every fetch sees two hours past the moment
			// it was made.
			byte[] body = ("<dateTime>" + format.format(new Date(System.currentTimeMillis() + AHEAD)) + "</dateTime>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	private static long ahead(TimeSyncManager clock) {
		// The app clock minus the device clock; for example, 7,200,300 ms is within the 5,000 ms
		// tolerance of AHEAD.
		return clock.getCurrentTime().getTimeInMillis() - System.currentTimeMillis();
	}

	@Test
	public void followsTheServerClock() throws Exception {
		startServerAhead();
		// the first instance with a context fetches the server time in the background
		TimeSyncManager clock = TimeSyncManager.getInstance(app);
		// Polls every 50 ms for up to 10 s until the offset is within 5 s of AHEAD; the assertion
		// below reports a timeout.
		long deadline = System.currentTimeMillis() + 10000;
		while (Math.abs(ahead(clock) - AHEAD) > 5000 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals(AHEAD, ahead(clock), 5000);
		assertEquals(AHEAD, DateTimeUtils.getUserTimeMillis(app) - System.currentTimeMillis(), 5000);

		// each call gives a new UTC calendar, so a caller changing one leaves the next alone
		Calendar first = clock.getCurrentTime();
		// Moving one returned calendar back ten days must not shift the manager's clock or the
		// next calendar.
		first.add(Calendar.DATE, -10);
		assertNotSame(first, clock.getCurrentTime());
		assertEquals(AHEAD, ahead(clock), 5000);
		assertEquals("UTC", clock.getCurrentTime().getTimeZone().getID());
	}

	@Test
	public void keepsItsOffsetWhenTheServerIsDown() throws Exception {
		startServerAhead();
		TimeSyncManager clock = TimeSyncManager.getInstance(app);
		// true means the server answered and the offset was taken from it.
		assertTrue(clock.sync());
		server.stop(0);
		// Cleared so tearDown does not stop the server a second time.
		server = null;
		assertFalse(clock.sync());
		// A failed sync keeps the last offset and does not fall back to the device clock.
		assertEquals(AHEAD, ahead(clock), 5000);
	}
}
