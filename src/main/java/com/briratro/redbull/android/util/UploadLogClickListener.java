/*
 * Dialog button handler for the exception dialog's Upload button: it starts a log upload in the
 * background for the stored context.
 */
package com.briratro.redbull.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.briratro.redbull.android.ui.activity.setting.LogUploadTask;

final class UploadLogClickListener implements DialogInterface.OnClickListener {
   final Context context;

   UploadLogClickListener(Context context) {
      this.context = context;
   }

   @Override
   public final void onClick(DialogInterface dialog, int id) {
      (new LogUploadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{this.context});
      dialog.cancel();
      // Clearing the shared flag lets showExceptionDialog show its dialog again.
      AppUtils.exceptionDialogShown = false;
   }
}
