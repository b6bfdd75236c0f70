package com.briratro.redbull.android.ui.activity.setting;

import static org.junit.Assert.assertTrue;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.android.ui.activity.hos.AtvHosDashboard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher: an HOS driver with dispatch and find nearest (jsmith) opens Settings from the
 * menu and sees the rows of those features.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromMenuTest extends LauncherFixture {

	@Test
	public void settingsOpensFromTheMenuWithTheDriversRows() throws Exception {
		StartSupport.logIn(phone, "jsmith", "truck42", AtvHosDashboard.class);
		phone.tap(phone.application().getString(R.string.nav_menu_pebble));
		phone.tap(phone.application().getString(R.string.nav_menu_group_system_settings));
		AtvSetting settings = phone.waitForScreen(AtvSetting.class, 5000);
		assertTrue(phone.screen(), settings != null);
		// the list shows the rows it has room for: its adapter holds them all
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < settings.adapter.getCount(); i++) {
			rows.add(settings.adapter.getItem(i));
		}
		for (int code = 0; code <= 7; code++) {
			assertTrue(rows.toString(), rows.contains(Integer.valueOf(code)));
		}
		assertTrue(phone.screen(), phone.find(phone.application().getString(R.string.page_system_settings_dg)) != null);
	}
}
