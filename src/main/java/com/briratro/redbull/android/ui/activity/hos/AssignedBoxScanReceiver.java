/*
 * Collects nearby Bluetooth devices whose names carry the GENX_ prefix into the dashboard's
 * foundDevices map while discovery runs. Once discovery finishes, it picks the device whose number
 * matches the logbook's current status note and connects to it. Every step reads and writes fields
 * of the one AtvHosDashboard given to the constructor, so that activity shares the found devices,
 * the searchFinished flag, the adapter and the delay handler. When nothing matches, it marks the
 * session active and posts message 4, and with do-not-disturb on it also schedules another
 * discovery.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briratro.redbull.android.data.StatusMachine;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.Enumeration;

// Broadcast receiver for bluetooth scan
final class AssignedBoxScanReceiver extends BroadcastReceiver
{
    @Override
	public final void onReceive(Context context, Intent intent) {
        // Only broadcasts delivered with this same dashboard as the context are handled; any other
        // context is ignored.
        if (context == dashboard) {
            String action = intent.getAction();
            if ("android.bluetooth.device.action.FOUND".equals(action)
                    || "android.bluetooth.device.action.NAME_CHANGED"
                    .equals(action)) {
                AppLogger.getInstance(dashboard.getApplicationContext());
                AppLogger.debug("Action found");
                BluetoothDevice bluetoothdevice = (BluetoothDevice) intent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // The name is uppercased before the prefix test, so a device named genx_12
                // qualifies as well.
                if (bluetoothdevice != null
                        && bluetoothdevice.getName() != null
                        && bluetoothdevice.getName().toUpperCase()
                        .startsWith("GENX_")) {
                    try {
                        // Every GENX_ is removed and the rest is parsed as a decimal id, so
                        // genx_1234 gives 1234; a name like GENX_AB throws NumberFormatException,
                        // which is logged below, and that device is skipped.
                        long boxId = Long.parseLong(bluetoothdevice.getName().toUpperCase().replace("GENX_", ""));
                        // The device is left out only when the EXCLUDE_GENX setting is true and
                        // the id is exactly 3847022; in every other case it is stored.
                        if (!AssetConfig.getInstance(context).getBoolean("EXCLUDE_GENX")
                                || boxId != 3847022L) {
                            // Ids are the keys, so a device reported twice, once as found and
                            // again after a rename, keeps a single entry holding the latest device
                            // object.
                            dashboard.foundDevices.put(boxId, bluetoothdevice);
                        }
                    } catch (Exception exception) {
                        AppLogger.getInstance(dashboard.getApplicationContext());
                        AppLogger.debugWithThrowable("Exception caught", exception);
                    }
                }
            } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED"
                    .equals(action)){
                AppLogger.getInstance(dashboard.getApplicationContext());
                AppLogger.debug("BluetoothAdapter: Action discovery finished");
                // The wrap-up below runs only while searchFinished is false.
                if (!dashboard.searchFinished) {
                    try {
                        // Discovery is cancelled if it is still running; a failure here is only
                        // logged and does not stop the wrap-up.
                        if (dashboard.bluetoothAdapter.isDiscovering()) {
                            dashboard.bluetoothAdapter.cancelDiscovery();
                        }
                    } catch (Exception exception) {
                        AppLogger.getInstance(dashboard.getApplicationContext());
                        AppLogger.errorWithThrowable("Exception caught", exception);
                    }
                    AtvHosDashboard.finishSearch(dashboard);
                    AppLogger.getInstance(dashboard.getApplicationContext());
                    AppLogger.debug("Find " + dashboard.foundDevices.size() + " Box(s)");
                    EventUploader foundBox = null;
                    // When getRemainingDutyHours returns 2, the status machine is moved to status
                    // 3 before any box is matched.
                    if (dashboard.logbook.getRemainingDutyHours(context) == 2) {
                        StatusMachine.getInstance(context).changeStatus(3, "", 0);
                    }
                    if (dashboard.foundDevices.size() > 0) {
                        Enumeration enumeration = dashboard.foundDevices.keys();
                        // Look for the box the logbook is assigned to
                        while (enumeration.hasMoreElements()) {
                            long boxId = ((Long) enumeration.nextElement()).longValue();
                            // Each id is compared as decimal text with getCurrentStatusNote, so
                            // key 1234 matches a note of "1234"; if several keys match, the last
                            // one enumerated is kept.
                            if (String.valueOf(boxId).equals(dashboard.logbook.getCurrentStatusNote())) {
                                foundBox = new EventUploader();
                                // The id travels in the EventUploader through setTimeoutMillis and
                                // is read back with getTimeoutMillis for the map lookup below.
                                foundBox.setTimeoutMillis(Long.valueOf(boxId));
                            }
                        }
                    }
                    if (foundBox != null) {
                        // The matched box becomes statusEntry before the connection starts.
                        dashboard.statusEntry = foundBox;
                        BluetoothDevice bluetoothdevice1 = (BluetoothDevice) dashboard.foundDevices.get(foundBox.getTimeoutMillis());
                        AtvHosDashboard.connectToBox(dashboard, bluetoothdevice1);
                    } else {
                        dashboard.session.setActive(true);
                        AtvHosDashboard.messageHandler.sendEmptyMessage(4);
                        if (AppPreferences.getInstance(
                                dashboard.getApplicationContext())
                                .isDoNotDisturb()) {
                            if (StatusMachine.getInstance(
                                    dashboard.getApplicationContext())
                                    .getStatus() == 2) {
                                StatusMachine.getInstance(
                                        dashboard.getApplicationContext())
                                        .changeStatus(3, "", 0);
                            }
                            dashboard.stopDiscovery();
                            // retryDiscovery runs after 120000 ms, which is two minutes; outside
                            // do-not-disturb, no retry is scheduled here.
                            dashboard.delayHandler.postDelayed(
                                    dashboard.retryDiscovery, 120000L);
                        }
                    }
                }
            }
        }
    }

    /**
     * This is the dashboard whose state the receiver reads and changes; it is set once, in the
     * constructor.
     */
    final AtvHosDashboard dashboard;

    AssignedBoxScanReceiver(AtvHosDashboard atvhosdashboard)
    {
        dashboard = atvhosdashboard;
    }
}
