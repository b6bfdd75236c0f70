/*
 * Listens for Bluetooth discovery broadcasts on behalf of AtvInitialization and collects nearby
 * boxes whose names start with GENX_ into the activity's devices map, keyed by the numeric box id.
 * When discovery finishes, it either resets the activity's scan UI or hands the collected ids on
 * to vehicle selection. The UI is reset when the wrong screen is on top or no boxes were found; if
 * the scan is flagged stopped, nothing happens. With a network connection and a current driver,
 * VehicleListLoadTask looks the ids up remotely. Otherwise each id is wrapped locally in an
 * EventUploader and AtvVehicle is started for a result.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.briratro.redbull.android.config.AssetConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

final class BluetoothScanReceiver extends BroadcastReceiver {
   final AtvInitialization activity;

   BluetoothScanReceiver(AtvInitialization activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      // Only broadcasts delivered to the owning activity are handled; a broadcast on any other
      // context is ignored.
      if(context == this.activity) {
         String action = intent.getAction();
         if("android.bluetooth.device.action.FOUND".equals(action) || "android.bluetooth.device.action.NAME_CHANGED".equals(action)) {
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // Names are matched case-insensitively, so a device named genx_1234 qualifies; devices
            // that report no name are skipped.
            if(device != null && device.getName() != null && device.getName().toUpperCase().startsWith("GENX_")) {
               try {
                  // Example: GENX_1234 yields box id 1234. A name such as GENX_A12 makes parseLong
                  // throw, and the catch below logs the error and drops the device.
                  long boxId = Long.parseLong(device.getName().toUpperCase().replace("GENX_", ""));
                  // With the EXCLUDE_GENX config key set, this one box id is ignored.
                  if(AssetConfig.getInstance(context).getBoolean("EXCLUDE_GENX") && boxId == 3847022L) {
                     return;
                  }

                  // A repeated FOUND or NAME_CHANGED for the same box id replaces the earlier
                  // device, so each box is kept once.
                  this.activity.devices.put(Long.valueOf(boxId), device);
               } catch (Exception e) {
                  AppLogger.getInstance(this.activity.getApplicationContext());
                  AppLogger.errorWithThrowable("Exception caught", e);
                  return;
               }
            } else {
               return;
            }
         } else {
            if(!"android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
               return;
            }

            Stack screenStack = ((AppUIShareData)this.activity.getApplication()).getScreenStack();
            // The size check runs first so peek is never called on an empty stack, where it would
            // throw. If the top screen is neither the dashboard nor the inspection report list,
            // the scan is abandoned and the start button shown again.
            if(screenStack.size() <= 0 || screenStack.peek() != AtvHosDashboard.class && screenStack.peek() != AtvVehicleInspectionReportList.class) {
               AppLogger.getInstance(this.activity.getApplicationContext());
               AppLogger.debug("Jump to other Pages");
               AtvInitialization.finishScan(this.activity);
               AtvInitialization.clearDevices(this.activity);
               AtvInitialization.showStatus(this.activity, this.activity.message);
               this.activity.startButton.setVisibility(View.VISIBLE);
               return;
            }

            // When the activity has flagged the scan as stopped, the finished event is ignored and
            // the UI is left as it is.
            if(this.activity.stopped) {
               return;
            }

            try {
               // A failure while cancelling discovery is only logged, and processing of the
               // results continues.
               if(this.activity.bluetoothAdapter.isDiscovering()) {
                  this.activity.bluetoothAdapter.cancelDiscovery();
               }
            } catch (Exception e) {
               AppLogger.getInstance(this.activity.getApplicationContext());
               AppLogger.errorWithThrowable("Exception caught", e);
            }

            AtvInitialization.finishScan(this.activity);
            AppLogger.getInstance(this.activity.getApplicationContext());
            StringBuilder logMessage = new StringBuilder("Find ");
            AppLogger.debug(logMessage.append(this.activity.devices.size()).append(" Box(s)").toString());
            // With no matching boxes, devices are cleared and the start button returns so the user
            // can scan again.
            if(this.activity.devices.size() == 0) {
               AtvInitialization.clearDevices(this.activity);
               AtvInitialization.showStatus(this.activity, this.activity.message);
               this.activity.startButton.setVisibility(View.VISIBLE);
               return;
            }

            DeviceInfoManager.getInstance(this.activity.getApplicationContext());
            // The remote lookup needs both a connection and a current driver, because
            // VehicleListLoadTask queries by that driver's id.
            if(DeviceInfoManager.isNetworkConnected() && DataManager.getInstance(this.activity.getApplicationContext()).getCurrentDriver() != null) {
               (new VehicleListLoadTask(this.activity, (byte)0)).execute(new Void[0]);
               return;
            }

            // Offline fallback: each box id is stored in a bare EventUploader through
            // setTimeoutMillis, which gives AtvVehicle one entry per box.
            ArrayList vehicles = new ArrayList();
            Iterator boxIds = this.activity.devices.keySet().iterator();

            while(boxIds.hasNext()) {
               EventUploader vehicle = new EventUploader();
               vehicle.setTimeoutMillis((Long)boxIds.next());
               vehicles.add(vehicle);
            }

            ((AppUIShareData)this.activity.getApplication()).setDrivers(vehicles);
            Intent vehicleIntent = new Intent();
            vehicleIntent.setClass(this.activity, AtvVehicle.class);
            this.activity.startActivityForResult(vehicleIntent, 102);
            return;
         }
      }

   }
}
