/*
 * Saves the radius chosen in the nearest-radius dialog. It scans the radio group for a checked
 * button, stores that button's Integer tag as the nearest radius in AppPreferences, and asks the
 * settings adapter to redraw.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briratro.redbull.android.util.AppPreferences;

final class NearestOkListener implements DialogInterface.OnClickListener {
   final RadioGroup group;
   final AtvSetting screen;

   NearestOkListener(AtvSetting screen, RadioGroup group) {
      this.screen = screen;
      this.group = group;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      for(int index = 0; index < this.group.getChildCount(); ++index) {
         RadioButton button = (RadioButton)this.group.getChildAt(index);
         // With no button checked, nothing is saved and the adapter is not refreshed.
         if(button.isChecked()) {
            Integer radius = (Integer)button.getTag();
            AppPreferences.getInstance(this.screen.getApplicationContext()).setNearestRadius(radius.intValue());
            this.screen.adapter.notifyDataSetChanged();
         }
      }

   }
}
