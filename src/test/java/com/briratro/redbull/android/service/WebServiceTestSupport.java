package com.briratro.redbull.android.service;

import android.content.Context;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.host.ws.FleetData;
import com.briratro.redbull.host.ws.FleetServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test set-up for the web-service jobs: the fleet stand-in server on 127.0.0.1:8642 (the address
 * the shipped RedBull.config names), fresh singletons as after a process restart, and an online
 * login taken the way ServerLoginTask takes it.
 */
final class WebServiceTestSupport {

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

	/** Drops the app's singletons so each test starts them on its own application. */
	static void resetSingletons() throws Exception {
		String[] names = { "com.briratro.redbull.android.data.DataManager", "com.briratro.redbull.android.data.StatusMachine",
				"com.briratro.redbull.android.data.database.RedbullDao", "com.briratro.redbull.android.service.DriverAppServiceClient",
				"com.briratro.redbull.android.util.DeviceInfoManager", "com.briratro.redbull.android.util.TimeSyncManager" };
		for (String name : names) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Online login as ServerLoginTask does it: the server's reply becomes the current driver. */
	static DriverSession login(Context context, String user, String password) {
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
