/*
 * When the log-upload dialog's positive button is pressed, starts a LogUploadTask on the shared
 * thread-pool executor with the stored context, so it can run in parallel with other tasks, and
 * then cancels the dialog.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

final class LogUploadConfirmListener implements DialogInterface.OnClickListener {
   final Context context;
   final AtvSetting screen;

   LogUploadConfirmListener(AtvSetting screen, Context context) {
      this.screen = screen;
      this.context = context;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      (new LogUploadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{this.context});
      dialog.cancel();
   }
}
