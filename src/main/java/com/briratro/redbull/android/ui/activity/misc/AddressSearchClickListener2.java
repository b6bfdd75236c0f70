/*
 * Geocodes the text in the owning activity's search box when the button is clicked. It checks
 * network connectivity first, then passes the query to GeocoderUtils. When one or more addresses
 * come back, they become the application's shared stops, the shared start address is cleared, and
 * the search-result screen is started for a result with request code 101. Otherwise a not-found
 * message is shown, and any exception is logged and broadcast instead of propagating.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.location.Address;
import android.view.View;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.GeocoderUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

final class AddressSearchClickListener2 implements View.OnClickListener {
   final AtvPOIAdd activity;

   AddressSearchClickListener2(AtvPOIAdd activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      try {
         String query = this.activity.searchBox.getText().toString();
         // getInstance is called only for its side effect before the static connectivity check;
         // its return value is discarded.
         DeviceInfoManager.getInstance(this.activity.getApplicationContext());
         if(!DeviceInfoManager.isNetworkConnected()) {
            AppUtils.showMessage(this.activity, this.activity.getString(R.string.no_network_connectivity));
            return;
         }

         // A null or empty query does nothing: no geocoding and no message.
         if(query != null && !query.equals("")) {
            List addresses = GeocoderUtils.geocodeAddress(this.activity, query);
            if(addresses != null && addresses.size() > 0) {
               ((AppUIShareData)this.activity.getApplication()).setStops(addresses);
               ((AppUIShareData)this.activity.getApplication()).setStartAddress((Address)null);
               Intent intent = new Intent();
               intent.setClass(this.activity, AtvPOISearchResult.class);
               // Returning here skips the not-found message below.
               this.activity.startActivityForResult(intent, 101);
               return;
            }

            AppUtils.showMessage(this.activity, this.activity.getString(R.string.page_address_not_found));
         }
      } catch (Exception e) {
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
      }

   }
}
