package com.briratro.redbull.android.ui;

import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.ws.FleetServer;

import org.junit.After;
import org.junit.Before;

/**
 * Test set-up of the tests that start the app from its launcher: a new process, the web-service
 * stand-in and the phone, closed again after each test.
 */
public abstract class LauncherFixture {
	protected FleetServer server;
	protected Phone phone;

	@Before
	public void startPhone() throws Exception {
		Phone.newProcess();
		server = FleetServer.start();
		phone = new Phone();
	}

	@After
	public void closePhone() {
		phone.close();
		server.stop();
	}
}
