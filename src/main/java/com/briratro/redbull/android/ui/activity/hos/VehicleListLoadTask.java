/*
 * Resolves the Bluetooth box ids found by AtvInitialization into vehicles for AtvVehicle.
 * doInBackground copies the ids from the activity's devices map and asks DriverAppServiceClient
 * for the matching vehicles under the current driver's id. onPostExecute stores the result in the
 * shared app data and starts AtvVehicle for a result. If the lookup gives nothing, it falls back
 * to one EventUploader per box id, and if there are no devices either, it resets the scan status.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.os.AsyncTask;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.model.EventUploader;
import com.briratro.redbull.android.service.DriverAppServiceClient;
import com.briratro.redbull.android.ui.AppUIShareData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class VehicleListLoadTask extends AsyncTask {
   final AtvInitialization activity;

   private VehicleListLoadTask(AtvInitialization activity) {
      this.activity = activity;
   }

   VehicleListLoadTask(AtvInitialization activity, byte unused) {
      this(activity);
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      List vehicles = null;
      Set boxIdSet = this.activity.devices.keySet();
      ArrayList boxIds = new ArrayList();
      Iterator iterator = boxIdSet.iterator();

      while(iterator.hasNext()) {
         boxIds.add((Long)iterator.next());
      }

      DriverSession driver = DataManager.getInstance(this.activity.getApplicationContext()).getCurrentDriver();
      // Without a current driver the lookup is skipped and null is returned, which onPostExecute
      // treats the same as an empty result.
      if(driver != null) {
         vehicles = DriverAppServiceClient.getInstance(this.activity.getApplicationContext()).getVehiclesByIds(driver.getDriverId(), boxIds);
      }

      return vehicles;
   }

   @Override
   protected final void onPostExecute(Object result) {
      List vehicles = (List)result;
      // Example: three boxes are found but the service returns null or an empty list, so the
      // fallback below builds three EventUploader entries from the box ids.
      if(vehicles != null && vehicles.size() != 0) {
         ((AppUIShareData)this.activity.getApplication()).setDrivers(vehicles);
         Intent intent = new Intent();
         intent.setClass(this.activity, AtvVehicle.class);
         this.activity.startActivityForResult(intent, 102);
      } else if(this.activity.devices != null && this.activity.devices.size() > 0) {
         ArrayList fallbackVehicles = new ArrayList();
         Iterator boxIds = this.activity.devices.keySet().iterator();

         while(boxIds.hasNext()) {
            EventUploader vehicle = new EventUploader();
            vehicle.setTimeoutMillis((Long)boxIds.next());
            fallbackVehicles.add(vehicle);
         }

         ((AppUIShareData)this.activity.getApplication()).setDrivers(fallbackVehicles);
         Intent intent = new Intent();
         intent.setClass(this.activity, AtvVehicle.class);
         this.activity.startActivityForResult(intent, 102);
      } else {
         // Reached only when the lookup gave nothing and devices is null or empty; the device map
         // is cleared and the activity's status message shown.
         AtvInitialization.clearDevices(this.activity);
         AtvInitialization.showStatus(this.activity, this.activity.message);
      }
   }

   @Override
   protected final void onPreExecute() {
   }
}
