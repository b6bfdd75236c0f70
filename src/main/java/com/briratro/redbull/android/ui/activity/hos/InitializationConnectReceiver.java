/*
 * Forwards a broadcast to AtvInitialization.connected for the one activity it was built with.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that the link to the box is up.
 */
final class InitializationConnectReceiver extends BroadcastReceiver {
   final AtvInitialization activity;

   InitializationConnectReceiver(AtvInitialization activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      // This is a reference check, so a broadcast delivered through any other context, such as the
      // application context, is ignored.
      if(context == this.activity) {
         AtvInitialization.connected(this.activity);
      }
   }
}
