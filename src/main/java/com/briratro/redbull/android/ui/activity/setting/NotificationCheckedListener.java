/*
 * Keeps the notification row's status label in step with its checkbox. On each change it writes
 * the active or inactive string into the activity's syncStatusText, the label SettingsAdapter
 * binds for item 1.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.widget.CompoundButton;

import com.briratro.redbull.android.R;

final class NotificationCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsAdapter adapter;

    NotificationCheckedListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only the label changes; the checked state is not stored in preferences here.
     */
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            this.adapter.activity.syncStatusText.setText(this.adapter.activity.getString(R.string.page_system_settings_notification_active));
        } else {
            this.adapter.activity.syncStatusText.setText(this.adapter.activity.getString(R.string.page_system_settings_notification_inactive));
        }
    }
}
