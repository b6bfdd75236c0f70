/*
 * Listener for the No button of the sync question; its body is empty, so declining starts no sync.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.DialogInterface;

final class SyncCancelListener implements DialogInterface.OnClickListener {
   final AtvSetting screen;

   SyncCancelListener(AtvSetting screen) {
      this.screen = screen;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
