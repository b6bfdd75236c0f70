/*
 * Routes clicks on AtvInitialization's start, log and done buttons. Start begins setup. Log and
 * done both first stop the Bluetooth connection and status services. Log then opens AtvHosLog on
 * top of the shared screen stack, while done closes the activity with RESULT_OK.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.service.SvcBluetoothConnect;
import com.briratro.redbull.android.service.SvcStatus;
import com.briratro.redbull.android.ui.AppUIShareData;

import java.util.Stack;

final class InitializationClickListener implements View.OnClickListener {
   final AtvInitialization activity;

   InitializationClickListener(AtvInitialization activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Views are compared with equals against the activity's button fields, so a click from any
      // other view does nothing.
      if(view.equals(this.activity.startButton)) {
         this.activity.startSetup();
      } else if(view.equals(this.activity.logButton)) {
         this.activity.stopService(new Intent(this.activity, SvcBluetoothConnect.class));
         SvcStatus.setStatusActive(false);
         this.activity.stopService(new Intent(this.activity, SvcStatus.class));
         Stack screenStack = ((AppUIShareData)this.activity.getApplication()).getScreenStack();
         // remove drops the first existing AtvHosLog entry before the push, so the log screen ends
         // up on top of the stack.
         screenStack.remove(AtvHosLog.class);
         screenStack.push(AtvHosLog.class);
         Intent intent = new Intent();
         intent.setClass(this.activity, AtvHosLog.class);
         this.activity.startActivity(intent);
      } else if(view.equals(this.activity.doneButton)) {
         this.activity.stopService(new Intent(this.activity, SvcBluetoothConnect.class));
         // SvcStatus is flagged inactive before its service is stopped, in the same order as the
         // log path.
         SvcStatus.setStatusActive(false);
         this.activity.stopService(new Intent(this.activity, SvcStatus.class));
         // Unlike the log path, this path marks DataManager active and enables duty before
         // returning RESULT_OK.
         DataManager.getInstance(this.activity.getApplicationContext()).setActive(true);
         this.activity.session.setDutyEnabled(true);
         this.activity.setResult(Activity.RESULT_OK);
         this.activity.finish();
      }

   }
}
