package com.briratro.redbull.android.ui.activity.misc;

import static org.junit.Assert.assertTrue;

import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.host.robolectric.ShadowAddressBookGeocoder;
import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.ws.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressBookGeocoder.class)
public class AtvMiscHomeTest {
	private FleetServer server;
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		server = FleetServer.start();
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.close();
		server.stop();
	}

	@Test
	public void explore() throws Exception {
		long t = System.currentTimeMillis();
		StartSupport.logIn(phone, "pgreen", "map45", AtvMiscHome.class);
		System.out.println("login took " + (System.currentTimeMillis() - t));
		System.out.println(phone.screens());
		System.out.println(phone.screen());
		phone.tap("page_misc_home_findnearest");
		System.out.println(phone.screens());
		System.out.println(phone.screen());
	}
}
