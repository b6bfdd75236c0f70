/*
 * Stores a truck number on AtvInitialization's session in the background. The first string
 * argument becomes the session's current status note, and the driver row is then updated through
 * RedbullDao with the user's current time. Nothing is returned, and no UI is shown when it
 * finishes.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.AsyncTask;

import com.briratro.redbull.android.data.database.RedbullDao;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class SaveTruckNumberTask extends AsyncTask {
   final AtvInitialization activity;

   private SaveTruckNumberTask(AtvInitialization activity) {
      this.activity = activity;
   }

   SaveTruckNumberTask(AtvInitialization activity, byte unused) {
      this(activity);
   }

   private Void saveTruckNumber(String... truckNumbers) {
      try {
         // An empty argument array saves nothing, and any exception is only logged, so failures
         // never reach the caller.
         if(truckNumbers.length > 0) {
            String truckNumber = truckNumbers[0];
            this.activity.session.setCurrentStatusNote(truckNumber);
            RedbullDao.getInstance(this.activity.getApplicationContext()).updateDriver(this.activity.session, DateTimeUtils.getUserTimeMillis(this.activity.getApplicationContext()));
         }
      } catch (Exception e) {
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
      }

      return null;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.saveTruckNumber((String[])params);
   }

   @Override
   protected final void onPreExecute() {
   }
}
