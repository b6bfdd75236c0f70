/*
 * One titled section of the settings list. items holds the row ids that SettingsAdapter turns into
 * views, and title is its header text.
 */
package com.briratro.redbull.android.ui.activity.setting;

import java.util.List;

final class SettingGroup {
    public List<Integer> items;
    public String title;
    final AtvSetting activity;

    private SettingGroup(AtvSetting setting) {
        this.activity = setting;
    }

    /**
     * The byte argument has no effect; construction only keeps the activity.
     */
    SettingGroup(AtvSetting setting, byte unused) {
        this(setting);
    }
}
