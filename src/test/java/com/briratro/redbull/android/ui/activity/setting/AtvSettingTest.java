/*
 * Opens the settings activity directly with Robolectric after an online login made through the
 * web-service test helper. Each test starts from a fresh Phone process and a newly started
 * FleetServer, and AsyncTask work runs inline on the calling thread. Helpers click rows by their
 * action code and read back the latest alert dialog. The tests cover hidden rows, settings that
 * persist across a close and reopen, sync, log upload, the about dialog and a broadcast warning.
 */
package com.briratro.redbull.android.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.WebServiceTestSupport;
import com.briratro.redbull.android.ui.activity.misc.AtvNearVehicleList;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.ws.FleetServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The settings screen of a signed-in driver (jsmith on the web-service stand-in: hours of service,
 * dispatch and find nearest), opened as the menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvSettingTest {

	/**
	 * A test that stops the server itself sets this to null, so tearDown does not stop it a second
	 * time.
	 */
	private FleetServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		// Makes every AsyncTask run its background work synchronously, so idling the main looper
		// is enough to see its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		server = FleetServer.start();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** Online login as ServerLoginTask takes it: the server's reply becomes the current driver. */
	private DriverSession login(String user, String password) {
		assertNotNull(WebServiceTestSupport.login(app, user, password));
		// Builds the navigation menu after login, before any screen is opened.
		DataManager.getInstance(app).buildNavMenu();
		return DataManager.getInstance(app).getCurrentDriver();
	}

	private static void idle() {
		// Runs every task queued on the main looper, including dialog and broadcast handling
		// posted by the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActivityController<AtvSetting> open() {
		// setup() takes the activity through create, start and resume and makes it visible. The
		// looper is then idled so posted work finishes before the test looks at it.
		ActivityController<AtvSetting> controller = Robolectric.buildActivity(AtvSetting.class).setup();
		idle();
		return controller;
	}

	/**
	 * Adapter items are kept as plain objects because rows hold both Integer action codes and
	 * strings, as the logbook check in hidesTheRowsOfFeaturesTheDriverLacks shows.
	 */
	private static List<Object> rows(AtvSetting screen) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < screen.adapter.getCount(); i++) {
			rows.add(screen.adapter.getItem(i));
		}
		return rows;
	}

	/** Clicks the row holding the given action code. */
	private static void click(AtvSetting screen, int code) {
		ListView list = (ListView) screen.findViewById(R.id.page_system_settings_list);
		// The code is boxed, so indexOf compares it by equals against Integer items. The assertion
		// fails with the code in its message when the row is hidden.
		int position = rows(screen).indexOf(Integer.valueOf(code));
		assertTrue("row " + code, position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static AlertDialog latestDialog() {
		// Returns whichever alert dialog was shown most recently. Callers must trigger their
		// dialog immediately before calling this, or they will read an earlier one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private static String messageOf(AlertDialog dialog) {
		// String.valueOf turns a CharSequence message into text and a null message into the word
		// "null", so the comparison never throws.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Android 14 refuses a receiver of the app's own broadcasts registered without an export flag. */
	@Test
	public void aHosWarningShowsOnAPhoneThatChecksReceiverExportFlags() {
		login("jsmith", "truck42");
		// The property is set before the screen opens, so the receiver registration is validated.
		// It is cleared in finally so later tests in the same JVM run unchecked.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		try {
			open();
			Intent warning = new Intent("com.briratro.redbull.android.Warning");
			warning.putExtra("com.briratro.redbull.android.Warning.Type", 0);
			app.sendBroadcast(warning);
			idle();
			assertEquals(app.getString(R.string.warning_dialog_hardware_gps), messageOf(latestDialog()));
		} finally {
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
	}

	@Test
	public void hidesTheRowsOfFeaturesTheDriverLacks() {
		login("tbrown", "van44"); // timecard and dispatch only
		AtvSetting screen = open().get();
		List<Object> rows = rows(screen);
		// Code 1 must be present while codes 2 and 3 and the logbook row must be absent for this
		// driver.
		assertTrue(rows.contains(Integer.valueOf(1)));
		assertFalse(rows.contains(Integer.valueOf(2)));
		assertFalse(rows.contains(Integer.valueOf(3)));
		assertFalse(rows.contains(screen.getString(R.string.page_system_settings_logbook)));
	}

	@Test
	public void togglesAndRadiusAreKeptAndTheNearbyListUsesTheRadius() {
		login("jsmith", "truck42");
		ActivityController<AtvSetting> controller = open();
		AtvSetting screen = controller.get();
		// The starting values are read first, so the assertions expect the inverse of whatever was
		// stored before, not fixed values.
		boolean notifications = AppPreferences.getInstance(app).isNotificationEnabled();
		boolean dnd = AppPreferences.getInstance(app).isDoNotDisturb();
		click(screen, 1);
		click(screen, 7);
		click(screen, 3);
		AlertDialog nearest = latestDialog();
		RadioGroup group = (RadioGroup) nearest.findViewById(R.id.page_system_settings_find_nearest_radiogroup);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			// Checks only the button whose tag equals Integer 50 and unchecks every other one, so
			// exactly one radius is selected when OK is pressed.
			button.setChecked(Integer.valueOf(50).equals(button.getTag()));
		}
		nearest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The screen is destroyed and a new one built, so the assertions below read state that was
		// stored, not state held by the first activity.
		controller.pause().stop().destroy();

		// leave and come back
		AtvSetting again = open().get();
		assertEquals(!notifications, again.syncCheckBox.isChecked());
		assertEquals(!dnd, again.notifyCheckBox.isChecked());
		assertEquals(!notifications, AppPreferences.getInstance(app).isNotificationEnabled());
		assertEquals(!dnd, AppPreferences.getInstance(app).isDoNotDisturb());
		assertEquals(50, AppPreferences.getInstance(app).getNearestRadius());

		// The vehicle list is built directly, and its top bar must mention the radius of 50 just
		// chosen.
		AtvNearVehicleList nearby = Robolectric.buildActivity(AtvNearVehicleList.class).setup().get();
		idle();
		TextView top = (TextView) nearby.findViewById(R.id.page_misc_near_vehicle_top_bar_text);
		assertTrue(String.valueOf(top.getText()), String.valueOf(top.getText()).contains("50"));
	}

	@Test
	public void syncReloadsTheTimeZonesAndSaysIfItFailed() {
		login("jsmith", "truck42");
		AtvSetting screen = open().get();
		// Empties the drivers list first, so a successful sync is visible as the list being
		// refilled to the server's time-zone count.
		DataManager.getInstance(app).setDrivers(new ArrayList());
		click(screen, 0);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(screen.getString(R.string.page_system_settings_sync_success), messageOf(latestDialog()));
		assertEquals(server.data().timeZones.size(), DataManager.getInstance(app).getDrivers().size());

		// With the server stopped, the second sync must report failure. The field is nulled so
		// tearDown skips it.
		server.stop();
		server = null;
		click(screen, 0);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(screen.getString(R.string.page_system_settings_sync_fail), messageOf(latestDialog()));
	}

	@Test
	public void uploadSendsTheLogFilesToTheObjectStore() {
		DriverSession driver = login("jsmith", "truck42");
		// The logger is initialised before anything is logged, so a log file exists for the upload
		// to send.
		AppLogger.getInstance(app);
		AppLogger.info("before the upload");
		AtvSetting screen = open().get();
		click(screen, 6);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String bucket = AssetConfig.getInstance(app).getString("log_bucket");
		boolean found = false;
		for (String key : server.data().objectKeys(bucket)) {
			// found becomes true if any key in the bucket ends with the driver's id followed by
			// "-rb.0.log".
			found |= key.endsWith("-" + driver.getDriverId() + "-rb.0.log");
		}
		assertTrue(String.valueOf(server.data().objectKeys(bucket)), found);
	}

	@Test
	public void aboutShowsTheVersionAndTheLink() throws Exception {
		login("jsmith", "truck42");
		AtvSetting screen = open().get();
		click(screen, 4);
		AlertDialog about = latestDialog();
		String version = String.valueOf(((TextView) about.findViewById(R.id.page_system_settings_about_dialog_version)).getText());
		String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(version, version.contains(versionName));
		// The negative button of the about dialog must start an ACTION_VIEW intent for the privacy
		// URL from the asset config.
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(AssetConfig.getInstance(app).getString("privacy_url"), String.valueOf(link.getData()));
	}
}
