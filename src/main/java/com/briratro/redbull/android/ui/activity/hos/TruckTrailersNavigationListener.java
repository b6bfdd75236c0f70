/*
 * Dialog button handler that sends the user from AtvInitialization to AtvTruckTrailers. It
 * rebuilds the shared screen stack with the dashboard below the truck and trailers screen, and
 * marks DataManager inactive before starting that screen.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.DialogInterface;
import android.content.Intent;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.AppUIShareData;

final class TruckTrailersNavigationListener implements DialogInterface.OnClickListener {
   final AtvInitialization activity;

   TruckTrailersNavigationListener(AtvInitialization activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      ((AppUIShareData)this.activity.getApplication()).getScreenStack().clear();
      ((AppUIShareData)this.activity.getApplication()).getScreenStack().push(AtvHosDashboard.class);
      ((AppUIShareData)this.activity.getApplication()).getScreenStack().push(AtvTruckTrailers.class);
      DataManager.getInstance(this.activity.getApplicationContext()).setActive(false);
      Intent intent = new Intent();
      intent.setClass(this.activity, AtvTruckTrailers.class);
      this.activity.startActivity(intent);
   }
}
