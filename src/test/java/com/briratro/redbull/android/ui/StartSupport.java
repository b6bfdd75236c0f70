package com.briratro.redbull.android.ui;

import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.host.start.Phone;

import java.util.concurrent.Callable;

/**
 * Test set-up shared by the screens' tests: the app started from its launcher, the licence
 * accepted and a driver of the web-service stand-in logged in as a user does it.
 */
public final class StartSupport {

	private StartSupport() {
	}

	/** Logs the driver in and waits for the home screen; "not driving" answers the vehicle question. */
	public static void logIn(final Phone phone, String user, String password, final Class home) throws Exception {
		phone.launch();
		phone.tap("Accept");
		if (phone.waitForScreen(AtvLogin.class, 5000) == null) {
			throw new AssertionError("no login screen\n" + phone.screen());
		}
		phone.type("page_login_register_username", user);
		phone.type("page_login_register_password", password);
		phone.tap("Done");
		if (!phone.waitFor(new Callable() {
			public Object call() {
				return phone.screens().contains(home);
			}
		}, 20000)) {
			throw new AssertionError("no home screen\n" + phone.screen());
		}
		if (phone.top() instanceof AtvRegistration) {
			phone.tap("page_assignment_registration_not_driving");
			phone.waitForScreen(home, 5000);
		}
	}
}
