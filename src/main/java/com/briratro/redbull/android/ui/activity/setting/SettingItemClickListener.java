/*
 * Turns a tapped row of the settings list into an action code and runs it. The rows are each
 * SettingGroup's header followed by its items, so the loop subtracts each group's row count from
 * the position until the position falls inside one group. The chosen action opens a dialog,
 * toggles a preference together with its checkbox, or starts another activity. Dialogs built by
 * AtvSetting are stored back on the screen so it can dismiss them later.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.activity.login.AtvBluetoothDG;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class SettingItemClickListener implements AdapterView.OnItemClickListener {
   final AtvSetting screen;

   SettingItemClickListener(AtvSetting screen) {
      this.screen = screen;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      try {
         // each group takes one header row followed by its item rows
         for(Object section : this.screen.sections) {
            SettingGroup group = (SettingGroup)section;
            // Position 0 within a group is its header row, so tapping a header does nothing.
            if(position == 0) {
               break;
            }

            // Example with groups of 2 and 4 items: position 5 is not below 3, so it becomes 2 for
            // the second group; 2 is below 5, so it maps to that group's second item.
            int rowCount = group.items.size() + 1;
            if(position < rowCount) {
               int action = ((Integer)group.items.get(position - 1)).intValue();
               try {
                  Context context = this.screen.getApplicationContext();
                  AppPreferences preferences = AppPreferences.getInstance(context);
                  switch(action) {
                     case 0:
                        // Action 0 only asks the question; SyncConfirmListener starts the sync if
                        // the user agrees.
                        AlertDialog syncDialog = new AlertDialog.Builder(this.screen).create();
                        syncDialog.setMessage(this.screen.getString(R.string.page_system_settings_sync_question));
                        syncDialog.setButton(this.screen.getString(R.string.alert_dialog_yes), new SyncConfirmListener(this.screen));
                        syncDialog.setButton2(this.screen.getString(R.string.alert_dialog_no), new SyncCancelListener(this.screen));
                        syncDialog.show();
                        break;
                     case 1:
                        // Action 1 flips the notification preference opposite to the checkbox
                        // state, then sets the checkbox and status text from the stored value, so
                        // the view follows what was actually saved.
                        if(this.screen.syncCheckBox.isChecked()) {
                           preferences.setNotificationEnabled(false);
                        } else {
                           preferences.setNotificationEnabled(true);
                        }

                        this.screen.syncCheckBox.setChecked(preferences.isNotificationEnabled());
                        if(preferences.isNotificationEnabled()) {
                           this.screen.syncStatusText.setText(this.screen.getString(R.string.page_system_settings_notification_active));
                        } else {
                           this.screen.syncStatusText.setText(this.screen.getString(R.string.page_system_settings_notification_inactive));
                        }
                        break;
                     case 2:
                        this.screen.startActivity(new Intent(this.screen, AtvBluetoothDG.class));
                        break;
                     case 3:
                        this.screen.nearestDialog = this.screen.createNearestDialog();
                        break;
                     case 4:
                        this.screen.aboutDialog = this.screen.createAboutDialog();
                        break;
                     case 5:
                        try {
                           // If the package named here has no launch intent, or starting it throws
                           // ActivityNotFoundException, its store page is opened instead.
                           Intent launchIntent = this.screen.getPackageManager().getLaunchIntentForPackage("com.logmein.rescuemobile");
                           if(launchIntent != null) {
                              this.screen.startActivity(launchIntent);
                           } else {
                              Uri marketUri = Uri.parse("market://details?id=com.logmein.rescuemobile");
                              this.screen.startActivity(new Intent("android.intent.action.VIEW", marketUri));
                           }
                        } catch (ActivityNotFoundException notFound) {
                           Uri marketUri = Uri.parse("market://details?id=com.logmein.rescuemobile");
                           this.screen.startActivity(new Intent("android.intent.action.VIEW", marketUri));
                           return;
                        }
                        break;
                     case 6:
                        // Action 6 asks for confirmation in a dialog that the back key cannot
                        // dismiss; the Yes button's listener starts the upload.
                        AlertDialog uploadDialog = new AlertDialog.Builder(this.screen)
                              .setMessage(context.getString(R.string.page_system_settings_log_upload_dialog_text))
                              .setCancelable(false)
                              .setPositiveButton(this.screen.getString(R.string.alert_dialog_yes), new LogUploadConfirmListener(this.screen, context))
                              .setNegativeButton(this.screen.getString(R.string.alert_dialog_no), new CancelClickListener(this.screen))
                              .create();
                        uploadDialog.setTitle(this.screen.getString(R.string.page_system_settings_log_upload));
                        uploadDialog.show();
                        break;
                     case 7:
                        // Action 7 works like action 1, but on the do-not-disturb preference with
                        // its own checkbox and status text.
                        if(this.screen.notifyCheckBox.isChecked()) {
                           preferences.setDoNotDisturb(false);
                        } else {
                           preferences.setDoNotDisturb(true);
                        }

                        this.screen.notifyCheckBox.setChecked(preferences.isDoNotDisturb());
                        if(preferences.isDoNotDisturb()) {
                           this.screen.notifyStatusText.setText(this.screen.getString(R.string.page_system_settings_notification_active));
                        } else {
                           this.screen.notifyStatusText.setText(this.screen.getString(R.string.page_system_settings_notification_inactive));
                        }
                        break;
                     default:
                        // An unknown code returns without further work.
                        return;
                  }
               } catch (Exception e) {
                  // Errors from a single action are logged here; this handler reports the screen's
                  // class name, while the outer handler reports this listener's.
                  AppLogger.getInstance(this.screen.getApplicationContext());
                  AppLogger.errorWithThrowable("Exception caught", e);
                  AppUtils.broadcastException(this.screen.getApplicationContext(), this.screen.getClass().getName());
               }
               // The matching group has been handled, so the loop stops.
               break;
            }

            // Skips this group's header and items so the remainder is tested against the next
            // group.
            position -= rowCount;
         }
      } catch (Exception e) {
         AppLogger.getInstance(this.screen.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.screen.getApplicationContext(), this.getClass().getName());
      }

   }
}
