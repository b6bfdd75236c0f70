/*
 * A location listener tied to an AtvPOIAdd activity whose four callbacks all have empty bodies, so
 * location, provider and status updates delivered to it are ignored.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class EmptyLocationListener implements LocationListener {
   final AtvPOIAdd activity;

   EmptyLocationListener(AtvPOIAdd activity) {
      this.activity = activity;
   }

   @Override
   public final void onLocationChanged(Location location) {
   }

   @Override
   public final void onProviderDisabled(String provider) {
   }

   @Override
   public final void onProviderEnabled(String provider) {
   }

   @Override
   public final void onStatusChanged(String provider, int status, Bundle extras) {
   }
}
