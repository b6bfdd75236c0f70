/*
 * Routes clicks on the three buttons of the misc home screen to vehicle selection, the
 * nearest-vehicle map and the add-POI screen.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.ui.AppUIShareData;

final class MiscHomeClickListener implements View.OnClickListener {
 final AtvMiscHome home;

 MiscHomeClickListener(AtvMiscHome home) {
     this.home = home;
 }

 @Override
 public final void onClick(View v) {
     // Views are matched by equals against the buttons held by the home activity, and a view that
     // matches none does nothing. Before each start, the target class is removed from the shared
     // screen stack and pushed again, which places it on top.
     if (v.equals(home.selectVehicleButton)) {
         ((AppUIShareData) home.getApplication()).getScreenStack().remove(com.briratro.redbull.android.ui.activity.assignment.AtvRegistration.class);
         ((AppUIShareData) home.getApplication()).getScreenStack().push(com.briratro.redbull.android.ui.activity.assignment.AtvRegistration.class);

         // The intent names the target class explicitly and is started from the home activity,
         // which is not finished and stays beneath it.
         Intent selectVehicleIntent = new Intent();
         selectVehicleIntent.setClass(home, com.briratro.redbull.android.ui.activity.assignment.AtvRegistration.class);
         home.startActivity(selectVehicleIntent);

     } else if (v.equals(home.findNearestButton)) {
         ((AppUIShareData) home.getApplication()).getScreenStack().remove(AtvNearVehiclePositionMap.class);
         ((AppUIShareData) home.getApplication()).getScreenStack().push(AtvNearVehiclePositionMap.class);

         Intent nearestIntent = new Intent();
         nearestIntent.setClass(home, AtvNearVehiclePositionMap.class);
         home.startActivity(nearestIntent);

     } else if (v.equals(home.addPoiButton)) {

         ((AppUIShareData) home.getApplication()).getScreenStack().remove(AtvPOIAdd.class);
         ((AppUIShareData) home.getApplication()).getScreenStack().push(AtvPOIAdd.class);

         Intent addPoiIntent = new Intent();
         addPoiIntent.setClass(home, AtvPOIAdd.class);
         home.startActivity(addPoiIntent);
     }
 }
}
