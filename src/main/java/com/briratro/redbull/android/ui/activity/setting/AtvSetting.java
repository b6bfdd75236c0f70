/*
 * Builds the settings screen. onCreate reads the current driver, chooses km or mile as the
 * distance unit, and lays out up to three groups of integer action codes that SettingsAdapter
 * shows and SettingItemClickListener dispatches. The about and nearest-radius dialogs are built
 * here on request, and the click listener stores them in aboutDialog and nearestDialog so that
 * onSaveInstanceState can dismiss them. The back key either opens the slider panel or moves to a
 * screen taken from the shared screen stack.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AtvSetting extends AtvSliderNavigation {
   /**
    * Ordered SettingGroup objects. Each group takes a header row plus one row per item, and the
    * click listener relies on this layout to map row positions to actions.
    */
   List sections;
   SettingsAdapter adapter;
   /**
    * Read and updated by SettingItemClickListener when action 1 is tapped.
    */
   CheckBox syncCheckBox;
   TextView syncStatusText;
   /**
    * Read and updated by SettingItemClickListener when action 7 is tapped.
    */
   CheckBox notifyCheckBox;
   TextView notifyStatusText;
   AlertDialog aboutDialog;
   AlertDialog nearestDialog;
   ProgressDialog progressDialog;
   /**
    * Either "km" or "mile", set in onCreate; radius labels add an "s" to "mile".
    */
   String distanceUnit;
   private DriverSession userProfile;
   /**
    * Action codes placed in the groups' item lists; the literals in onCreate and in the click
    * listener's switch use these same values.
    */
   private final int syncDialogAction = 0;
   private final int syncToggleAction = 1;
   private final int bluetoothAction = 2;
   private final int nearestAction = 3;
   private final int aboutAction = 4;
   private final int rescueAction = 5;
   private final int logUploadAction = 6;
   private final int notifyToggleAction = 7;
   private AdapterView.OnItemClickListener itemClickListener;

   public AtvSetting() {
      this.itemClickListener = new SettingItemClickListener(this);
   }

   /**
    * Builds and shows the about dialog with the app version name and, when the driver service host
    * is known, the text after its last dot in parentheses; for example, "svc.example.net" gives
    * the suffix "net". Returns null after logging if anything throws.
    */
   final AlertDialog createAboutDialog() {
      try {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setIcon(R.drawable.ico_app);
         builder.setTitle(this.getString(R.string.page_system_settings_about));
         AlertDialog.Builder buttonsBuilder = builder.setPositiveButton(this.getString(R.string.confirm_dialog_ok), null)
               .setNegativeButton(this.getString(R.string.page_system_settings_terms_privacy), new PrivacyLinkListener(this));
         View view = this.getLayoutInflater().inflate(R.layout.page_system_settings_about_dialog, null);
         buttonsBuilder.setView(view);
         PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
         TextView versionText = (TextView)view.findViewById(R.id.page_system_settings_about_dialog_version);
         String host = DataManager.getInstance(this.getApplicationContext()).getDriverServiceHost();
         String hostSuffix;
         if(host != null) {
            String[] parts = host.split("\\.");
            // A host with no dot gives the whole host as its suffix.
            if(parts != null && parts.length > 0) {
               hostSuffix = parts[parts.length - 1];
            } else {
               hostSuffix = null;
            }
         } else {
            hostSuffix = null;
         }

         String versionLabel;
         if(hostSuffix != null) {
            versionLabel = this.getString(R.string.page_system_settings_about_version) + " " + packageInfo.versionName + " (" + hostSuffix + ")";
         } else {
            versionLabel = this.getString(R.string.page_system_settings_about_version) + " " + packageInfo.versionName;
         }

         versionText.setText(versionLabel);
         ((TextView)view.findViewById(R.id.page_system_settings_about_dialog_copyright)).setText(this.getString(R.string.page_system_settings_about_copyright));
         AlertDialog dialog = buttonsBuilder.create();
         dialog.show();
         return dialog;
      } catch (Exception e) {
         AppLogger.getInstance(this.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
         return null;
      }
   }

   /**
    * Builds and shows a dialog with one radio button per radius. Each button is tagged with its
    * radius as an Integer, so NearestOkListener can read the choice, and the button matching the
    * stored radius starts checked.
    */
   final AlertDialog createNearestDialog() {
      try {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(this.getString(R.string.page_system_settings_find_nearest_dialog_title));
         ScrollView view = (ScrollView)((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_system_settings_find_nearest_group, null);
         RadioGroup group = (RadioGroup)view.findViewById(R.id.page_system_settings_find_nearest_radiogroup);
         // Converts paddings of 40 and 16 dp to pixels; at density 2.0 these become 80 and 32.
         int leftPadding = Float.valueOf(40.0F * this.getResources().getDisplayMetrics().density).intValue();
         int rightPadding = Float.valueOf(16.0F * this.getResources().getDisplayMetrics().density).intValue();
         int[] radii = new int[]{200, 150, 100, 50, 25};
         int currentRadius = AppPreferences.getInstance(this.getApplicationContext()).getNearestRadius();

         for(int index = 0; index < radii.length; index++) {
            RadioButton button = new RadioButton(this);
            int radius = radii[index];
            button.setId(index);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.addRule(14);
            button.setLayoutParams(params);
            button.setPadding(leftPadding, 0, rightPadding, 0);
            button.setTag(Integer.valueOf(radius));
            // Labels read, for example, "25 km" or "25 miles".
            button.setText(String.valueOf(radius) + " " + (this.distanceUnit.equals("km") ? this.distanceUnit : this.distanceUnit + "s"));
            // If the stored radius is not one of these five values, no button starts checked.
            if(currentRadius == radius) {
               button.setChecked(true);
            }

            // Inserting at index 0 reverses the array, so the radios appear from top to bottom as
            // 25, 50, 100, 150, 200.
            group.addView(button, 0);
         }

         builder.setView(view);
         builder.setPositiveButton(this.getString(R.string.page_system_settings_find_nearest_dialog_ok), new NearestOkListener(this, group));
         builder.setNegativeButton(this.getString(R.string.page_system_settings_find_nearest_dialog_cancel), new NearestCancelListener(this));
         AlertDialog dialog = builder.create();
         dialog.show();
         return dialog;
      } catch (Exception e) {
         AppLogger.getInstance(this.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
         return null;
      }
   }

   @Override
   protected final Class getActivityClass() {
      return this.getClass();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      try {
         this.setContentView(R.layout.page_system_settings);
         super.onCreate(savedInstanceState);
         super.setActionBarTitle(this.getString(R.string.page_system_settings_title));
         this.userProfile = DataManager.getInstance(this.getApplicationContext()).getCurrentDriver();
         // Without a current driver, login is started and this screen closes; no list is built.
         if(this.userProfile == null) {
            this.startActivity(new Intent(this, AtvLogin.class));
            this.finish();
         } else {
            String unit;
            // Only a dispatch note of exactly "kmph" selects kilometres; null or any other value
            // gives miles.
            if(this.userProfile.getDispatchNote() != null && this.userProfile.getDispatchNote().equals("kmph")) {
               unit = "km";
            } else {
               unit = "mile";
            }

            this.distanceUnit = unit;
            this.sections = new ArrayList();
            // The logbook group exists only for drivers with hours of service and holds action 2;
            // it is added first, so it heads the list.
            SettingGroup logbookGroup = null;
            if(this.userProfile.hasHoursOfService()) {
               logbookGroup = new SettingGroup(this, (byte)0);
               logbookGroup.title = this.getString(R.string.page_system_settings_logbook);
               logbookGroup.items = new ArrayList();
               logbookGroup.items.add(Integer.valueOf(2));
            }

            SettingGroup generalGroup = new SettingGroup(this, (byte)0);
            generalGroup.title = this.getString(R.string.page_system_settings_general);
            generalGroup.items = new ArrayList();
            // The general group always holds actions 0 and 7, followed by 1 and 3 when the driver
            // has those features.
            generalGroup.items.add(Integer.valueOf(0));
            generalGroup.items.add(Integer.valueOf(7));
            if(this.userProfile.hasDispatch()) {
               generalGroup.items.add(Integer.valueOf(1));
            }

            if(this.userProfile.hasFindNearest()) {
               generalGroup.items.add(Integer.valueOf(3));
            }

            SettingGroup helpGroup = new SettingGroup(this, (byte)0);
            helpGroup.title = this.getString(R.string.page_system_settings_help);
            helpGroup.items = new ArrayList();
            // The help group always holds actions 4, 5 and 6.
            helpGroup.items.add(Integer.valueOf(4));
            helpGroup.items.add(Integer.valueOf(5));
            helpGroup.items.add(Integer.valueOf(6));
            if(logbookGroup != null) {
               this.sections.add(logbookGroup);
            }

            this.sections.add(generalGroup);
            this.sections.add(helpGroup);
            ListView listView = (ListView)this.findViewById(R.id.page_system_settings_list);
            // sections must be complete at this point, because the click listener walks the same
            // list to turn a row position into an action.
            this.adapter = new SettingsAdapter(this, (byte)0);
            listView.setAdapter(this.adapter);
            listView.setOnItemClickListener(this.itemClickListener);
         }
      } catch (Exception e) {
         AppLogger.getInstance(this.getApplicationContext());
         AppLogger.errorWithThrowable("Exception caught", e);
         AppUtils.broadcastException(this.getApplicationContext(), this.getClass().getName());
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         if(this.sliderPanel != null && this.sliderPanel.isContentVisible()) {
            this.sliderPanel.open();
         } else {
            Stack screenStack = ((AppUIShareData)this.getApplication()).getScreenStack();
            if(screenStack.size() == 1) {
               Class screenClass = (Class)screenStack.peek();
               Intent intent = new Intent();
               intent.setClass(this, screenClass);
               this.startActivity(intent);
               this.finish();
            } else if(screenStack.size() > 1) {
               screenStack.pop();
               Intent intent = new Intent();
               Class previousClass = (Class)screenStack.peek();
               intent.setClass(this, previousClass);
               this.startActivity(intent);
               this.finish();
            }
         }
      } else {
         handled = false;
      }

      return handled;
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(this.aboutDialog != null && this.aboutDialog.isShowing()) {
         this.aboutDialog.dismiss();
      }

      if(this.nearestDialog != null && this.nearestDialog.isShowing()) {
         this.nearestDialog.dismiss();
      }

   }
}
