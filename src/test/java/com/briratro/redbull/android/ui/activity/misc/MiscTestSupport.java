package com.briratro.redbull.android.ui.activity.misc;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.briratro.redbull.android.ui.StartSupport;
import com.briratro.redbull.android.ui.control.VehicleOverlay;
import com.briratro.redbull.android.ui.control.VehicleOverlayItem;
import com.briratro.redbull.host.start.Phone;
import com.briratro.redbull.host.ws.FleetData;
import com.briratro.redbull.host.ws.FleetServer;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.lang.reflect.Method;

/**
 * Set-up shared by the misc screen tests: the phone around the app (its GPS fix north of Chicago
 * and its geocoder's Chicago addresses, from places.xml), the fleet stand-in, and the find-nearest/POI
 * driver pgreen (distance unit km, no HOS, timecard or dispatch, so the misc home is his home)
 * logged in from the launcher.
 */
final class MiscTestSupport {
	/** The phone's last GPS fix (places.xml); the seed's vehicles 603, 602 and 601 are 1.0, 6.3 and 6.9 km away. */
	static final double FIX_LAT = 41.9400, FIX_LON = -87.6500;
	static final String FIX_STREET = "3400 N Broadway";
	/** Addresses of places.xml. */
	static final String PIER_STREET = "600 E Grand Ave";
	static final double PIER_LAT = 41.8917, PIER_LON = -87.6086;

	private MiscTestSupport() {
	}

	static FleetData.Driver driver(FleetServer server, String login) {
		return server.data().driverByLogin(login);
	}

	/** pgreen logs in from the launcher and is at his home, the misc home. */
	static AtvMiscHome logIn(Phone phone) throws Exception {
		StartSupport.logIn(phone, "pgreen", "map45", AtvMiscHome.class);
		return (AtvMiscHome) phone.top();
	}

	/** The overlay's marker at the index. */
	static VehicleOverlayItem item(VehicleOverlay overlay, int index) throws Exception {
		Method createItem = VehicleOverlay.class.getDeclaredMethod("createItem", int.class);
		createItem.setAccessible(true);
		return (VehicleOverlayItem) createItem.invoke(overlay, index);
	}

	private static void touch(View map, int action, Point p, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
		map.dispatchTouchEvent(e);
		e.recycle();
	}

	static Point pixels(MapView map, GeoPoint point) {
		return map.getProjection().toPixels(point, null);
	}

	/** A short tap on the map at the point. */
	static void tap(Phone phone, MapView map, GeoPoint point) throws Exception {
		Point p = pixels(map, point);
		long down = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, p, down);
		touch(map, MotionEvent.ACTION_UP, p, down);
		phone.settle();
	}

	/** A finger held still on the map at the pixel for a second. */
	static void longPress(Phone phone, MapView map, Point p) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, p, down);
		Thread.sleep(1000);
		phone.settle(100);
		touch(map, MotionEvent.ACTION_UP, p, down);
		phone.settle();
	}
}
