/*
 * Button listener for the nearest-radius dialog with an empty body, so cancelling leaves the
 * stored radius unchanged.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.DialogInterface;

final class NearestCancelListener implements DialogInterface.OnClickListener {
   final AtvSetting screen;

   NearestCancelListener(AtvSetting screen) {
      this.screen = screen;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
