/*
 * Keeps the do-not-disturb row's status label in step with its checkbox. Each check change
 * rewrites the activity's notifyStatusText with the active or inactive string; no preference is
 * written here.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.widget.CompoundButton;

import com.briratro.redbull.android.R;

final class DndCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsAdapter adapter;

    DndCheckedListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * SettingsAdapter assigns notifyStatusText before it attaches this listener when it builds
     * item 7, so the label is already set when a callback arrives.
     */
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            this.adapter.activity.notifyStatusText.setText(this.adapter.activity.getString(R.string.page_system_settings_notification_active));
        } else {
            this.adapter.activity.notifyStatusText.setText(this.adapter.activity.getString(R.string.page_system_settings_notification_inactive));
        }
    }
}
