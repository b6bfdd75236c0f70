/*
 * Saves a changed rule for AtvInitialization's session off the UI thread while a progress dialog
 * is shown. onPreExecute stores the dialog on the activity, and doInBackground passes the first
 * rule to the session's updateRule. onPostExecute dismisses the dialog and then either closes the
 * activity with RESULT_OK on success or shows a failure alert. That alert's OK button closes the
 * activity the same way.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.hos.RuleRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class ReplaceTruckTask extends AsyncTask {
   final AtvInitialization activity;

   private ReplaceTruckTask(AtvInitialization activity) {
      this.activity = activity;
   }

   ReplaceTruckTask(AtvInitialization activity, byte unused) {
      this(activity);
   }

   /**
    * Returns false for an empty array or when updateRule throws; the exception is logged and
    * broadcast rather than reaching the task.
    */
   private Boolean replaceTruck(RuleRecord... rules) {
      Boolean replaced = Boolean.valueOf(false);

      try {
         if(rules.length > 0) {
            RuleRecord rule = rules[0];
            replaced = Boolean.valueOf(this.activity.session.updateRule(rule));
         }
      } catch (Exception e) {
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
      }

      return replaced;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.replaceTruck((RuleRecord[])params);
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean replaced = (Boolean)result;

      try {
         if(this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
         }

         // On success the activity closes at once with RESULT_OK.
         if(replaced.booleanValue()) {
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
            return;
         }

         // The alert is created first and configured afterwards; ReplaceTruckFailListener gives
         // its OK button the same exit as the success path.
         AlertDialog dialog = (new AlertDialog.Builder(this.activity)).create();
         dialog.setMessage(this.activity.getString(R.string.page_hos_initialization_replace_truck_number_fail));
         dialog.setButton(this.activity.getString(R.string.alert_dialog_ok), new ReplaceTruckFailListener(this));
         dialog.show();
      } catch (Exception e) {
         AppLogger.getInstance(this.activity.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.activity.getApplicationContext(), this.getClass().getName());
      }
   }

   @Override
   protected final void onPreExecute() {
      // The last two arguments make the dialog indeterminate and not cancelable, so the user waits
      // until onPostExecute dismisses it.
      this.activity.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getString(R.string.alert_dialog_progressing), true, false);
   }
}
