package com.briratro.redbull.android.service;

import android.content.Context;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.host.ws.FleetData;
import com.briratro.redbull.host.ws.FleetServer;

/**
 * Test set-up for the web-service jobs: the fleet stand-in server on 127.0.0.1:8642 (the address
 * the shipped RedBull.config names), and an online login taken the way ServerLoginTask takes it,
 * which the screens' tests share.
 */
public final class WebServiceTestSupport {

	static FleetServer server;
	private static FleetData last;

	private WebServiceTestSupport() {
	}

	static FleetServer startServer() throws Exception {
		stopServer();
		server = FleetServer.start();
		return server;
	}

	static void stopServer() {
		if (server != null) {
			server.stop();
			last = server.data();
			server = null;
		}
	}

	/** Brings the server back after stopServer, with what it held. */
	static FleetServer restartServer() throws Exception {
		server = FleetServer.start(last);
		return server;
	}

	/**
	 * Online login as ServerLoginTask does it: the server's reply becomes the current driver;
	 * null when the server refuses it.
	 */
	public static DriverSession login(Context context, String user, String password) {
		DriverDetails details = DriverAppServiceClient.getInstance(context).login(user, password);
		if (details == null || !"Success".equals(details.getLicenseState()))
			return null;
		DriverSession session = new DriverSession(context);
		session.setDriverId(details.getEmployeeId());
		session.setLastStatusCode(details.getFirstName());
		session.setLastStatusText(details.getLastName());
		session.setRuleSetType(details.getVersion());
		session.setDriverKey(user);
		session.setDriverName(password);
		session.setDeviceId(details.getEmail());
		session.setTimeZoneId(details.getPhone());
		session.setSettings(details.getExtraAttributes());
		session.setDispatchNote(details.getTimeZone());
		session.setCurrentRuleSetName(details.getLanguage());
		return DataManager.getInstance(context).setDriver(session, false) ? DataManager.getInstance(context).getCurrentDriver() : null;
	}
}
