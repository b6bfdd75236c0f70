/*
 * Flattens the activity's sections into one list for a ListView, each section giving one header
 * row then one row per item id. getCount, getItem and getView share the same walk, subtracting
 * each section's size from the position until it falls inside a section. Header rows inflate the
 * group title layout, while item rows go to createItemView, which picks a label by item id. For
 * ids 1, 3 and 7, createItemView also shows state read from AppPreferences. Building rows 1 and 7
 * stores their status text and checkbox on the activity, where the checked-change listeners find
 * them.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.List;

final class SettingsAdapter extends BaseAdapter {
    /**
     * Owns the sections list and receives the status views that rows 1 and 7 publish.
     */
    final AtvSetting activity;

    private SettingsAdapter(AtvSetting activity) {
        this.activity = activity;
    }

    /**
     * The byte argument has no effect; only the activity is stored.
     */
    SettingsAdapter(AtvSetting activity, byte unused) {
        this(activity);
    }

    /**
     * position is the item id taken from a section's list, not the list position. Ids outside 0 to
     * 7 match no case and return the row with the layout's default label.
     */
    private View createItemView(int position) {
        View v = null;
        try {
            // The row is inflated with a null parent, so the inflater does not apply layout params
            // from the row's root element.
            v = (RelativeLayout) ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_system_settings_item, null);
            AppPreferences appProperties = AppPreferences.getInstance(this.activity.getApplicationContext());
            ImageView imageView;
            switch (position) {
                case 0:
                    ((TextView) v.findViewById(R.id.page_system_settings_item_label)).setText(this.activity.getString(R.string.page_system_settings_sync));
                    break;
                case 1:
                    ((TextView) v.findViewById(R.id.page_system_settings_item_label)).setText(this.activity.getString(R.string.page_system_settings_notification));
                    // Storing the label on the activity lets NotificationCheckedListener update
                    // it. If the row is built again, the field points at the newest view.
                    this.activity.syncStatusText = (TextView) v.findViewById(R.id.page_system_settings_item_value);
                    AtvSetting atvSetting = this.activity;
                    String string;
                    if (appProperties.isNotificationEnabled()) {
                        string = this.activity.getString(R.string.page_system_settings_notification_active);
                    } else {
                        string = this.activity.getString(R.string.page_system_settings_notification_inactive);
                    }
                    atvSetting.syncStatusText.setText(string);
                    this.activity.syncStatusText.setVisibility(View.VISIBLE);
                    this.activity.syncCheckBox = (CheckBox) v.findViewById(R.id.page_system_settings_item_checkbox);
                    this.activity.syncCheckBox.setVisibility(View.VISIBLE);
                    // The saved state is applied before the listener is attached, so restoring it
                    // does not fire NotificationCheckedListener.
                    this.activity.syncCheckBox.setChecked(appProperties.isNotificationEnabled());
                    this.activity.syncCheckBox.setOnCheckedChangeListener(new NotificationCheckedListener(this));
                    break;
                case 2:
                    ((TextView) v.findViewById(R.id.page_system_settings_item_label)).setText(this.activity.getString(R.string.page_system_settings_dg));
                    break;
                case 3:
                    ((TextView) v.findViewById(R.id.page_system_settings_item_label)).setText(this.activity.getString(R.string.page_system_settings_find_nearest));
                    // For example, radius 5 with unit km shows "5 km", while a unit such as mile
                    // shows "5 miles", because any unit other than km gets an s appended.
                    int nearestRadius = appProperties.getNearestRadius();
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.valueOf(nearestRadius)).append(" ");
                    // distanceUnit must be non-null; otherwise equals throws and the catch below
                    // handles it.
                    if (this.activity.distanceUnit.equals("km")) {
                        sb.append(this.activity.distanceUnit);
                    } else {
                        sb.append(this.activity.distanceUnit).append("s");
                    }
                    TextView valueText = (TextView) v.findViewById(R.id.page_system_settings_item_value);
                    valueText.setText(sb.toString());
                    valueText.setVisibility(View.VISIBLE);
                    imageView = (ImageView) v.findViewById(R.id.page_system_settings_item_imageview);
                    imageView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ((TextView) v.findViewById(R.id.page_system_settings_item_label)).setText(this.activity.getString(R.string.page_system_settings_about));
                    break;
                case 5:
                    ((TextView) v.findViewById(R.id.page_system_settings_item_label)).setText(this.activity.getString(R.string.page_system_settings_log_me_in));
                    break;
                case 6:
                    ((TextView) v.findViewById(R.id.page_system_settings_item_label)).setText(this.activity.getString(R.string.page_system_settings_log_upload));
                    break;
                case 7:
                    ((TextView) v.findViewById(R.id.page_system_settings_item_label)).setText(this.activity.getString(R.string.page_system_settings_donot_disturb));
                    this.activity.notifyStatusText = (TextView) v.findViewById(R.id.page_system_settings_item_value);
                    AtvSetting atvSetting2 = this.activity;
                    String string2;
                    if (appProperties.isDoNotDisturb()) {
                        string2 = this.activity.getString(R.string.page_system_settings_notification_active);
                    } else {
                        string2 = this.activity.getString(R.string.page_system_settings_notification_inactive);
                    }
                    atvSetting2.notifyStatusText.setText(string2);
                    this.activity.notifyStatusText.setVisibility(View.VISIBLE);
                    this.activity.notifyCheckBox = (CheckBox) v.findViewById(R.id.page_system_settings_item_checkbox);
                    this.activity.notifyCheckBox.setVisibility(View.VISIBLE);
                    // As with row 1, the checked state is set before DndCheckedListener is
                    // attached, so the initial value does not trigger it.
                    this.activity.notifyCheckBox.setChecked(appProperties.isDoNotDisturb());
                    this.activity.notifyCheckBox.setOnCheckedChangeListener(new DndCheckedListener(this));
                    break;
            }
        } catch (Exception e) {
            AppLogger.getInstance(this.activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(this.activity.getApplicationContext(), getClass().getName());
        }
        return v;
    }

    /**
     * Each section contributes its items plus one header row. For example, sections with 3 and 2
     * items give 4 + 3 = 7 rows.
     */
    public final int getCount() {
        int count = 0;
        for (SettingGroup section : (List<SettingGroup>) this.activity.sections) {
            count += section.items.size() + 1;
        }
        return count;
    }

    /**
     * With section sizes 4 and 3, position 5 passes the first section (5 - 4 = 1) and returns the
     * first item id of the second. Position 0 within a section returns its title, and positions
     * past the end return null.
     */
    public final Object getItem(int position) {
        for (SettingGroup section : (List<SettingGroup>) this.activity.sections) {
            if (position == 0) {
                return section.title;
            }
            int sectionSize = section.items.size() + 1;
            if (position < sectionSize) {
                return section.items.get(position - 1);
            }
            position -= sectionSize;
        }
        return null;
    }

    /**
     * Ids are simply positions, so they change whenever the sections change.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so every call inflates a new header or item row.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        for (SettingGroup section : (List<SettingGroup>) this.activity.sections) {
            if (position == 0) {
                View inflate = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_system_settings_group_title, null);
                ((TextView) inflate.findViewById(R.id.page_system_settings_item_title)).setText(section.title);
                return inflate;
            }
            int sectionSize = section.items.size() + 1;
            if (position < sectionSize) {
                // The item id is unboxed and passed to createItemView, which uses it to choose the
                // row kind.
                return createItemView(((Integer) section.items.get(position - 1)).intValue());
            }
            position -= sectionSize;
        }
        return null;
    }
}
