/*
 * When the Yes button of the sync question is pressed, starts a SyncTask for the settings screen
 * with no parameters.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.DialogInterface;

final class SyncConfirmListener implements DialogInterface.OnClickListener {
   final AtvSetting screen;

   SyncConfirmListener(AtvSetting screen) {
      this.screen = screen;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      (new SyncTask(this.screen, (byte)0)).execute(new Void[0]);
   }
}
