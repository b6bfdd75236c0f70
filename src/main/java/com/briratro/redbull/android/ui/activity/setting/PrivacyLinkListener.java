/*
 * Opens the terms and privacy page from the about dialog by sending a VIEW intent for the URL
 * stored under "privacy_url" in AssetConfig; the alert dialog closes itself as usual when its
 * button is pressed.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.briratro.redbull.android.config.AssetConfig;

final class PrivacyLinkListener implements DialogInterface.OnClickListener {
   final AtvSetting screen;

   PrivacyLinkListener(AtvSetting screen) {
      this.screen = screen;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse(AssetConfig.getInstance(this.screen.getApplicationContext()).getString("privacy_url")));
      this.screen.startActivity(intent);
   }
}
