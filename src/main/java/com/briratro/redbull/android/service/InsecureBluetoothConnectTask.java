/*
 * Retries every 10 s, on a worker thread, an insecure RFCOMM connection to SPP_UUID on the device
 * from dataStore until it connects or the thread is interrupted. The state is set to 1 on each
 * pass and to 2 on success, when the socket is stored and the success action is broadcast; the
 * service stops itself whichever way the loop ends.
 */
package com.briratro.redbull.android.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

@SuppressWarnings("deprecation")
final class InsecureBluetoothConnectTask implements Runnable {
	final SvcBluetoothConnect service;

	InsecureBluetoothConnectTask(final SvcBluetoothConnect paramSvcBluetoothConnect) {
		this.service = paramSvcBluetoothConnect;
	}

	@Override
	@SuppressLint("NewApi")
	public final void run() {
		boolean isSuccess = false;
		BluetoothDevice boxDevice = null;
		BluetoothSocket socket = null;

		while (!Thread.currentThread().isInterrupted()) {

			// state 1: connecting
			this.service.dataStore.setState(1);
			boxDevice = this.service.dataStore.getDevice();

			if (boxDevice != null) {
				
				try {
					// An insecure socket skips pairing authentication and encryption; this call
					// needs API level 10, hence the NewApi suppression.
					socket = boxDevice.createInsecureRfcommSocketToServiceRecord(SvcBluetoothConnect.SPP_UUID);
				} catch (Exception exception) {
					this.service.logger.error("Exception caught : \n\t" + exception.getMessage());
					socket = null;
				}

				try {
					this.service.getApplicationContext();
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				} catch (Exception e) {
					service.logger.error("Exception caught : \n\t" + e.getMessage());
				}

				try {
					Thread.sleep(1000L);
					socket.connect();
					isSuccess = true;
				} catch (Exception exception) {
					service.logger.error("Exception caught : \n\t" + exception.getMessage());
					if (exception instanceof InterruptedException) {
						// Set before the close attempt so the while test ends the loop even if
						// closing fails.
						Thread.currentThread().interrupt();
					}
					try {
						socket.close();
						Thread.sleep(1000L);
						isSuccess = false;
					} catch (Exception e) {
						service.logger.error("Exception caught : \n\t" + e.getMessage());
						if (e instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
						isSuccess = false;
					}
				}

				if (isSuccess) {
					this.service.dataStore.setSocket(socket);
					// state 2: connected
					this.service.dataStore.setState(2);
					this.service.getApplicationContext().sendBroadcast(
							new Intent("com.briratro.redbull.android.data.BoxConnector.State.Success"));
					break;
				} else {
					isSuccess = false;
				}

			} else {
				isSuccess = false;
			}
			try {
				// With the interrupt flag set this sleep throws at once and the loop exits without
				// the 10 s wait.
				Thread.sleep(10000L);
			} catch (InterruptedException exception) {
				service.logger.error("Exception caught : \n\t" + exception.getMessage());
				Thread.currentThread().interrupt();
			}
		}
		service.stopSelf();
	}
}
