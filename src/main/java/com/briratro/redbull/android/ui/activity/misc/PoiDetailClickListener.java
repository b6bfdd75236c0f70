/*
 * Opens AtvPOIAddDetail for the position chosen on the map. It requires network connectivity and a
 * DataManager that is not paused, showing a message when either check fails. With a non-null
 * position it puts the selected address and the position into the shared application data before
 * starting the screen, so the next screen can read them there.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

final class PoiDetailClickListener implements View.OnClickListener {
   final AtvPOIAdd activity;

   PoiDetailClickListener(AtvPOIAdd activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      try {
         DeviceInfoManager.getInstance(this.activity.getApplicationContext());
         if(!DeviceInfoManager.isNetworkConnected()) {
            AppUtils.showMessage(this.activity, this.activity.getString(R.string.feature_require_network));
            return;
         }

         // A paused data manager shows the read-only message; a null position does nothing and
         // shows no message.
         if(DataManager.getInstance(this.activity.getApplicationContext()).isPaused()) {
            AppUtils.showMessage(this.activity, this.activity.getString(R.string.readonly_dialog_message));
         } else if(this.activity.position != null) {
            ((AppUIShareData)this.activity.getApplication()).setEndAddress(this.activity.selectedAddress);
            ((AppUIShareData)this.activity.getApplication()).setLocation(this.activity.position);
            Intent intent = new Intent(this.activity, AtvPOIAddDetail.class);
            this.activity.startActivity(intent);
         }
      } catch (Exception e) {
         // Errors are logged and broadcast rather than thrown to the click dispatcher.
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
      }

   }
}
