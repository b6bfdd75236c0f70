/*
 * Collects Bluetooth devices found during discovery on the pairing screen. When discovery
 * finishes, it either marks the search failed and shows the retry view or hands the found boxes to
 * AtvDevice for selection. Boxes are keyed in devicesByAddress by the number in their GENX_ name,
 * so a device reported again replaces its entry.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DiscoveryReceiver extends BroadcastReceiver {
	final AtvDevicePair pair;

	DiscoveryReceiver(AtvDevicePair devicePair) {
		pair = devicePair;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A broadcast is acted on only when it arrives with the very pairing activity this
		// receiver was built for as its context.
		if (context == pair) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)
					|| BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					// The prefix test ignores case, and the number is what remains after GENX_ is
					// removed from the upper-cased name, so GenX_12345 becomes 12345. A remainder
					// that is not a long throws, and the device is skipped with a debug log.
					if (device.getName() != null
							&& device.getName().toUpperCase()
									.startsWith("GENX_")) {// GenX_xxxxx
						try {
							long address = Long.parseLong(device.getName()
									.toUpperCase()
									.replace("GENX_", ""));
							// When EXCLUDE_GENX is set, the single fixed address below is left
							// out.
							if (!AssetConfig.getInstance(context)
									.getBoolean("EXCLUDE_GENX")
									|| address != 3847022l)
								pair.devicesByAddress.put(address, device);
						} catch (Exception e) {
							AppLogger.getInstance(pair.getApplicationContext());
							AppLogger.debugWithThrowable(
									"Exception caught", e);
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)
					&& !pair.discoveryDone) {
				try {
					if (pair.bluetoothAdapter.isDiscovering())
						pair.bluetoothAdapter.cancelDiscovery();

				} catch (Exception e) {
					AppLogger.getInstance(pair.getApplicationContext());
					AppLogger.errorWithThrowable(
							"Exception caught", e);
				}

				AtvDevicePair.markDiscoveryDone(pair);
				AppLogger.getInstance(pair.getApplicationContext());
				AppLogger.debug("Find " + pair.devicesByAddress.size()
						+ " Box(s)");
				// When no boxes are found, the user sees a red search light and the retry view,
				// which PairClickListener uses to restart pairing.
				if (pair.devicesByAddress.size() == 0) {
					AtvDevicePair.markSearchFailed(pair);
					pair.setLightRed(pair.searchLight);
					pair.retryView.setVisibility(View.VISIBLE);
				} else {
					List<EventUploader> sessionList = new ArrayList<EventUploader>();
					Iterator iter = pair.devicesByAddress.keySet().iterator();

					while (iter.hasNext()) {
						Long key = (Long) iter.next();
						EventUploader session = new EventUploader();
						// The box number travels in timeoutMillis, the field DeviceAdapter shows
						// for entries that have no batch id.
						session.setTimeoutMillis(key);
						sessionList.add(session);
					}

					((AppUIShareData) pair.getApplication()).setDrivers(sessionList);
					Intent selectVehicle = new Intent();
					selectVehicle.setClass(pair, AtvDevice.class);
					pair.startActivityForResult(selectVehicle, 102);
				}
			}
		}
	}
}
