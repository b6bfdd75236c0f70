/*
 * Keeps trying, on a worker thread, to open a Bluetooth socket to the device held in the service's
 * dataStore, waiting 10 s between attempts, until it connects or the thread is interrupted.
 * Success stores the socket, moves the state from 1 to 2 and broadcasts the success action; either
 * way the service then stops itself.
 */
package com.briratro.redbull.android.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.briratro.redbull.android.util.BluetoothHelper;

@SuppressWarnings("deprecation")
final class BluetoothConnectLoopTask implements Runnable {
	final SvcBluetoothConnect service;

	BluetoothConnectLoopTask(final SvcBluetoothConnect paramSvcBluetoothConnect) {
		this.service = paramSvcBluetoothConnect;
	}

	@Override
	public final void run() {
		boolean isSuccess = false;
		BluetoothDevice boxDevice = null;
		BluetoothSocket socket = null;
		// Attempt counter whose parity picks the socket mode: attempt 0 uses mode 1 with no UUID,
		// attempt 1 uses mode -1 with SPP_UUID.
		int i = 0;

		while (!Thread.currentThread().isInterrupted()) {
			// state 1: connecting
			this.service.dataStore.setState(1);
			boxDevice = this.service.dataStore.getDevice();

			if (boxDevice != null) {
				
				try {
					// alternate between the two socket creation modes on each attempt
					if (i % 2 == 1) {
						socket = BluetoothHelper.createSocket(boxDevice, -1,
								SvcBluetoothConnect.SPP_UUID);
					} else {
						socket = BluetoothHelper.createSocket(boxDevice, 1, null);
					}
				} catch (Exception exception) {
					this.service.logger.error("Exception caught : \n\t"
							+ exception.getMessage());
					socket = null;
				}

				try {
					this.service.getApplicationContext();
					// A running discovery scan slows Bluetooth connections, so it is cancelled
					// before each connect.
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				} catch (Exception e) {
					service.logger.error("Exception caught : \n\t"
							+ e.getMessage());
				}

				try {
					Thread.sleep(1000L);
					socket.connect();
					isSuccess = true;
				} catch (Exception exception) {
					service.logger.error("Exception caught : \n\t"
							+ exception.getMessage());
					try {
						socket.close();
						Thread.sleep(1000L);
						isSuccess = false;
					} catch (Exception e) {
						service.logger.error("Exception caught : \n\t"
								+ e.getMessage());
						isSuccess = false;
						if (e instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
					}
					if (exception instanceof InterruptedException) {
						// Restoring the interrupt flag makes the while test fail, so no further
						// attempt is made.
						Thread.currentThread().interrupt();
					}
				}

				if (isSuccess) {
					this.service.dataStore.setSocket(socket);
					// state 2: connected
					this.service.dataStore
							.setState(2);
					this.service.getApplicationContext().sendBroadcast(
							new Intent(
									"com.briratro.redbull.android.data.BoxConnector.State.Success"));
					break;
				} else {
					isSuccess = false;
				}

			} else {
				isSuccess = false;
			}
			try {
				// With the interrupt flag set this sleep throws at once, so an interrupted task
				// skips the 10 s wait.
				Thread.sleep(10000L);
			} catch (InterruptedException exception) {
				service.logger.error("Exception caught : \n\t"
						+ exception.getMessage());
				Thread.currentThread().interrupt();
			}

			// Passes without a device also advance the counter.
			i++;
		}
		service.stopSelf();
	}
}
