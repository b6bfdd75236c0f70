/*
 * Handles a tap in AtvHosStatusCode's list by returning the chosen status code to the caller. The
 * Integer at the tapped position goes into the result intent under EXTRA_STATUS_CODE, and the
 * activity finishes with RESULT_OK.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class StatusCodeItemClickListener implements AdapterView.OnItemClickListener {
   final AtvHosStatusCode activity;

   StatusCodeItemClickListener(AtvHosStatusCode activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      try {
         // The position indexes statusCodes directly, the same list StatusCodeAdapter displays, so
         // the tapped row and the returned code match.
         Integer statusCode = (Integer)this.activity.statusCodes.get(position);
         Intent result = new Intent();
         result.putExtra(AtvHosStatusCode.EXTRA_STATUS_CODE, statusCode.intValue());
         // On any exception the activity stays open and the error is
         // logged and broadcast.
         this.activity.setResult(Activity.RESULT_OK, result);
         this.activity.finish();
      } catch (Exception e) {
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
      }
   }
}
