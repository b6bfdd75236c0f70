package com.briratro.redbull.android.ui.activity.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.LauncherFixture;
import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.host.ws.FleetData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * From the launcher, the HOS driver jsmith of the web-service stand-in, who has no rule set yet:
 * the setup wizard opened from Driver info and filled in by taps, and a duty status changed while
 * the phone is offline (and a log upload waits for the network).
 */
@RunWith(RobolectricTestRunner.class)
public class HosFromStartTest extends LauncherFixture {

	@Before
	public void logIn() throws Exception {
		StartSupport.logIn(phone, "jsmith", "truck42", AtvHosDashboard.class);
	}

	private String string(int id) {
		return phone.application().getString(id);
	}

	@Test
	public void driverInfoRunsTheWizardAndShowsTheTappedRuleSetAndZone() throws Exception {
		phone.tap(string(R.string.nav_menu_pebble));
		phone.settle(800);
		phone.tap(string(R.string.nav_menu_group_driver_log_driver_info));
		assertNotNull(phone.screen(), phone.waitForScreen(AtvSetup.class, 5000));

		String next = string(R.string.page_hos_setup_button_next);
		phone.type(string(R.string.page_driver_info_carrier_name), "Acme Freight");
		phone.type(string(R.string.page_driver_info_us_dot_numer), "1234567");
		phone.tap(next);
		phone.tap(string(R.string.page_hos_setup_rule_set_8_days));
		phone.tap(next);
		phone.tap(next);
		// the seed's fourth zone, America/Phoenix, under its own name
		phone.tap("Mountain Standard Time (DST off)");
		phone.tap(next);
		phone.type(string(R.string.page_hos_setup_truck_number_hint), "T-501");
		phone.type(string(R.string.page_hos_setup_trailer_number_hint), "TR-9");
		phone.tap(next);
		phone.tap(string(R.string.page_hos_setup_button_finish));

		assertNotNull(phone.screen(), phone.waitForScreen(AtvDriverInfo.class, 5000));
		assertTrue(phone.screen(), phone.texts().contains("8 Day"));
		assertTrue(phone.screen(), phone.texts().contains("Mountain Standard Time (DST off)"));
		RuleRecord rule = DataManager.getInstance(phone.application()).getCurrentDriver().getCurrentRule();
		assertEquals(Boolean.FALSE, rule.getEnabled());
		assertEquals(4, rule.getResetHours().intValue());
	}

	@Test
	public void aStatusChangedOfflineIsSentWhenWifiConnectsAndStaysInTheLog() throws Exception {
		final DriverSession driver = DataManager.getInstance(phone.application()).getCurrentDriver();
		assertTrue(driver.updateRule(HosTestSupport.completeRule()));
		phone.setNetwork(false);
		// a log upload asked for now waits for the network, and holds up no other background task
		phone.push("cmd", "log");
		phone.tap(string(R.string.driver_status_off_duty));
		phone.tap(string(R.string.driver_status_on_duty));
		phone.type(string(R.string.page_hos_remark_title), "Loading at dock 4");
		phone.tap(string(R.string.page_hos_remark_save));
		// the change is made in the background: it is in the local log before Wi-Fi connects
		assertTrue(phone.screen(), phone.waitFor(new Callable() {
			public Object call() {
				return RedbullDao.getInstance(phone.application()).listStatusesInRange(driver.getDriverId(), 0, Long.MAX_VALUE).size() == 1;
			}
		}, 20000));
		phone.settle(1000);
		assertEquals(0, server.data().records(FleetData.STATUS).size());

		// Wi-Fi connects: the status goes out, and the server's copy of it comes back
		final long synced = driver.getLastHosTime();
		phone.setNetwork(true);
		assertTrue(phone.screen(), phone.waitFor(new Callable() {
			public Object call() {
				return server.data().records(FleetData.STATUS).size() == 1 && driver.getLastHosTime() > synced;
			}
		}, 30000));
		assertEquals("Loading at dock 4", server.data().records(FleetData.STATUS).get(0).get("drnote"));
		List log = RedbullDao.getInstance(phone.application()).listStatusesInRange(driver.getDriverId(), 0, Long.MAX_VALUE);
		assertEquals(1, log.size());
		assertEquals(3, ((StatusRecord) log.get(0)).getStatusCode());
	}
}
