package com.briratro.redbull.host.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.briratro.redbull.host.location.HostPlaces;
import com.briratro.redbull.host.robolectric.ShadowAddressBookGeocoder;
import com.briratro.redbull.host.unit.VehicleUnit;
import com.briratro.redbull.host.ws.FleetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Host side (Robolectric), not part of the app: the README's start command. Brings up the
 * web-service stand-in on 127.0.0.1:8642 and a vehicle unit stand-in in Bluetooth range
 * (GENX_1001, driver ugreen/unit7), starts the app from its MAIN/LAUNCHER activity as a phone
 * does, and prints what the screen shows. The system property phone.steps holds what the user
 * does, steps separated by ';': "tap TEXT" (a shown text, or a view id), "type FIELD TEXT" (a
 * field's hint or id), "back", "wait SECONDS", "network on|off", "push KEY=VALUE" (a push
 * message), "scan TEXT" (what the barcode scanner reads next), "touch VIEW X,Y [X,Y ...]" (a tap
 * or a stroke on a view, in its own pixels; VIEW a shown text or a view id) and
 * "reading SPEED ODOMETER on|off" (the unit's vehicle readings, engine on or off). The last
 * screen is kept as target/phone-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAddressBookGeocoder.class)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		FleetServer server = FleetServer.start();
		VehicleUnit unit = new VehicleUnit(1001);
		unit.addDriver("ugreen", "unit7", 77, "2", 0x2);
		unit.addTimeZone(2, "America/Chicago", true);
		Phone.newProcess();
		// the phone's GPS fix and its geocoder's addresses
		HostPlaces.setUp();
		Phone phone = new Phone();
		phone.addUnit(unit);
		try {
			phone.launch();
			System.out.println(phone.screen());
			String steps = System.getProperty("phone.steps", "");
			for (String step : steps.split(";")) {
				step = step.trim();
				if (step.length() == 0) {
					continue;
				}
				System.out.println("> " + step);
				String[] p = step.split(" ", 3);
				if (p[0].equals("tap")) {
					phone.tap(step.substring(4));
				} else if (p[0].equals("type")) {
					phone.type(p[1], p.length > 2 ? p[2] : "");
				} else if (p[0].equals("back")) {
					phone.back();
				} else if (p[0].equals("wait")) {
					phone.settle(Long.parseLong(p[1]) * 1000);
				} else if (p[0].equals("network")) {
					phone.setNetwork(p[1].equals("on"));
				} else if (p[0].equals("push")) {
					String[] pair = step.substring(5).split("=", 2);
					phone.push(pair[0], pair.length > 1 ? pair[1] : "");
				} else if (p[0].equals("scan")) {
					phone.scan(step.substring(5));
				} else if (p[0].equals("touch")) {
					String[] t = step.split(" ");
					float[][] points = new float[t.length - 2][];
					for (int i = 2; i < t.length; i++) {
						String[] xy = t[i].split(",");
						points[i - 2] = new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
					}
					phone.touch(t[1], points);
				} else if (p[0].equals("reading")) {
					String[] r = step.split(" ");
					unit.setReading(Float.parseFloat(r[1]), Float.parseFloat(r[2]), r[3].equals("on"));
				} else {
					System.out.println("unknown step: " + step);
					continue;
				}
				phone.settle();
				System.out.println(phone.screen());
			}
			screenshot(phone);
		} finally {
			phone.close();
			unit.close();
			server.stop();
		}
	}

	private static void screenshot(Phone phone) {
		try {
			View root = phone.top().getWindow().getDecorView();
			int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File("target/phone-screen.png");
			out.getParentFile().mkdirs();
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			System.out.println("screenshot: " + out.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("no screenshot on this host: " + e);
		}
	}
}
