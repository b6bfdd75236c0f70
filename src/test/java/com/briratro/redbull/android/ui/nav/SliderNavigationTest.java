/*
 * Checks the slide-out drawer through the simulated phone for two kinds of login. A timecard
 * driver sees the time-card groups but no driver-log group, and an HOS driver sees the reverse. It
 * also checks how menu items affect the application's screen stack, that logout asks for
 * confirmation and then clears the driver and returns to login, and that a warning broadcast shows
 * its dialog on the screen that is on top. Each test logs in first; openDrawer taps the menu
 * control and then waits.
 */
package com.briratro.redbull.android.ui.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.android.ui.activity.hos.AtvHosDashboard;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardHistory;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The drawer menu every slider screen carries, built by DataManager.buildNavMenu for the driver
 * who logged in: opening it, moving between screens, logout, and the broadcast dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderNavigationTest extends LauncherFixture {

	private String string(int id) {
		return phone.application().getString(id);
	}

	private void openDrawer() throws Exception {
		phone.tap(string(R.string.nav_menu_pebble));
		// Lets 800 ms pass, so the drawer is on screen before its texts are read.
		phone.settle(800);
	}

	private List screenStack() {
		// Copies the stack into a List so tests can index it and compare it; the tests expect
		// screen classes as its elements.
		return Arrays.asList(((AppUIShareData) phone.application()).getScreenStack().toArray());
	}

	@Test
	public void thePebbleOpensTheDrawerWithTheDriversGroupsOnly() throws Exception {
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);
		// Logout is not visible before the tap, which shows the drawer starts closed.
		assertFalse(phone.texts().contains(string(R.string.nav_menu_group_system_logout)));

		openDrawer();
		List texts = phone.texts();
		assertTrue(texts.contains("Tom Brown"));
		assertTrue(texts.contains(string(R.string.nav_menu_group_time_card)));
		assertTrue(texts.contains(string(R.string.nav_menu_group_time_card_history)));
		assertTrue(texts.contains(string(R.string.nav_menu_group_system_logout)));
		// A timecard driver gets no driver-log group.
		assertFalse(texts.contains(string(R.string.nav_menu_group_driver_log)));

		// the collapse bar closes it again
		phone.tap(phone.top().findViewById(R.id.page_nav_collapse));
		// After the collapse bar is tapped, the same wait lets the drawer close before the check.
		phone.settle(800);
		assertFalse(phone.texts().contains(string(R.string.nav_menu_group_system_logout)));
	}

	@Test
	public void anHosDriversMenuHasTheDriverLogGroup() throws Exception {
		// This account's login lands on the HOS dashboard rather than the timecard status screen.
		StartSupport.logIn(phone, "mjones", "cab43", AtvHosDashboard.class);

		openDrawer();
		List texts = phone.texts();
		assertTrue(texts.contains(string(R.string.nav_menu_group_driver_log)));
		assertTrue(texts.contains(string(R.string.nav_menu_group_driver_log_dot_log)));
		assertFalse(texts.contains(string(R.string.nav_menu_group_time_card)));
	}

	@Test
	public void anItemOpensItsScreenAndTheHomeItemClearsTheStack() throws Exception {
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);

		openDrawer();
		phone.tap(string(R.string.nav_menu_group_time_card_history));
		assertTrue(phone.top() instanceof AtvTimecardHistory);
		// History is pushed on top of the stack, and the status screen stays beneath it.
		assertEquals(AtvTimecardHistory.class, screenStack().get(screenStack().size() - 1));
		assertTrue(screenStack().contains(AtvTimecardStatus.class));

		openDrawer();
		phone.tap(string(R.string.nav_menu_group_time_card_status));
		assertTrue(phone.top() instanceof AtvTimecardStatus);
		// The status item cuts the stack down to that one screen and removes history from the open
		// screens.
		assertEquals(Arrays.asList(AtvTimecardStatus.class), screenStack());
		assertFalse(phone.screens().contains(AtvTimecardHistory.class));
	}

	@Test
	public void logoutAsksAndEndsTheSessionOnOk() throws Exception {
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);

		openDrawer();
		phone.tap(string(R.string.nav_menu_group_system_logout));
		assertTrue(phone.texts().contains(string(R.string.confirm_logout_dialog_message)));
		phone.tap(string(R.string.confirm_dialog_ok));

		assertTrue(phone.top() instanceof AtvLogin);
		// Both the in-memory driver and the stored driver must be cleared, or the next start would
		// find a driver already logged in.
		assertNull(DataManager.getInstance(phone.application()).getCurrentDriver());
		assertFalse(DataManager.getInstance(phone.application()).hasStoredDriver());
	}

	@Test
	public void aWarningBroadcastShowsItsDialogOnTheCurrentScreen() throws Exception {
		StartSupport.logIn(phone, "tbrown", "van44", AtvTimecardStatus.class);

		// A type of 1 is expected to produce the Bluetooth hardware warning text checked below.
		Intent warning = new Intent("com.briratro.redbull.android.Warning");
		warning.putExtra("com.briratro.redbull.android.Warning.Type", 1);
		phone.application().sendBroadcast(warning);
		// Lets the broadcast be delivered and the dialog appear.
		phone.settle();

		assertEquals(1, phone.dialogs().size());
		Dialog dialog = phone.dialogs().get(0);
		assertTrue(phone.texts().contains(string(R.string.warning_dialog_hardware_bt)));
		// The dialog's base context must be the top activity, which proves it is shown on the
		// current screen and not from the application context.
		assertTrue(((ContextWrapper) dialog.getContext()).getBaseContext() == phone.top());
	}
}
