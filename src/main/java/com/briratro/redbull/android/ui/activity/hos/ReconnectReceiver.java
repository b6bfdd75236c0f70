/*
 * On a broadcast delivered to AtvInitialization, stops the scan, connects to the activity's
 * pendingDevice and then restarts scanning. Broadcasts delivered to any other context are ignored.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReconnectReceiver extends BroadcastReceiver {
   final AtvInitialization activity;

   ReconnectReceiver(AtvInitialization activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      if(context == this.activity) {
         AtvInitialization.stopScan(this.activity);
         this.activity.connect(this.activity.pendingDevice);
         AtvInitialization.startScan(this.activity);
      }

   }
}
