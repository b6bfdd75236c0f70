package com.briratro.redbull.android.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

/**
 * RFCOMM socket creation for the older Android versions.
 */
public final class BluetoothHelper {

	private BluetoothHelper() {
	}

	/**
	 * A channel of -1 means none: the socket is looked up by the service record of uuid. Otherwise
	 * the socket is opened on the given RFCOMM channel (a hidden BluetoothDevice method).
	 */
	public static BluetoothSocket createSocket(BluetoothDevice device, int channel, UUID uuid) throws Exception {
		if (channel == -1) {
			return device.createRfcommSocketToServiceRecord(uuid);
		}
		return (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, channel);
	}
}
