package com.briratro.redbull.host.unit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.AssignmentDatabase;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Host side of the in-vehicle unit under Robolectric (for the start and the tests): makes the
 * VehicleUnit stand-in a bonded Bluetooth device named GENX_<n>, opens the RFCOMM socket to it
 * the way the app's connect task does, joins the socket's streams to the unit, and hands the
 * socket to the app's link holder (state 2, connected).
 */
public final class UnitLink {

	/** Standard SPP UUID, as the app uses it. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private UnitLink() {
	}

	/** The unit as the adapter sees it (the adapter is switched on). */
	public static BluetoothDevice device(VehicleUnit unit) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(unit.getName());
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		return device;
	}

	/** A fresh link holder for this application, as AppUIShareData.onCreate makes it. */
	public static AssignmentDatabase reset(Context context) throws Exception {
		Field instance = AppState.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AppState.initialize(context);
		return AppState.getInstance();
	}

	/** The RFCOMM socket to the unit, opened the way the app's connect task does. */
	public static BluetoothSocket open(VehicleUnit unit) throws Exception {
		BluetoothSocket socket = device(unit).createInsecureRfcommSocketToServiceRecord(SPP_UUID);
		socket.connect();
		return socket;
	}

	/**
	 * Connects a fresh link holder of this application (as AppUIShareData.onCreate makes it) to
	 * the unit.
	 */
	public static AssignmentDatabase connect(Context context, VehicleUnit unit) throws Exception {
		reset(context);
		BluetoothDevice device = device(unit);
		BluetoothSocket socket = open(unit);
		unit.connect(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		AssignmentDatabase link = AppState.getInstance();
		link.setDevice(device);
		link.setSocket(socket);
		link.setState(2);
		return link;
	}

	/**
	 * Runs the main looper (broadcasts the app's threads post) until the condition holds; false
	 * if it does not within the time.
	 */
	public static boolean waitFor(Callable condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
