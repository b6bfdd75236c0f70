/*
 * Maps the two switch positions onto the activity's static graphMode flag, with left setting false
 * and right setting true, then asks the activity to refresh its layout; any other value changes
 * nothing.
 */
package com.briratro.redbull.android.ui.activity.hos;

import com.briratro.redbull.android.ui.control.SwitchDirection;
import com.briratro.redbull.android.ui.control.SwitchSelectListener;

final class ModeToggleListener implements SwitchSelectListener {

    final AtvHosLog log;

    ModeToggleListener(AtvHosLog log) {
        this.log = log;
    }

    @Override
    public final void onDirectionSelected(SwitchDirection direction) {
        if (direction.equals(SwitchDirection.Left)) {
            // The flag is set before refreshViewMode so the refresh reads the new mode.
            AtvHosLog.graphMode = false;
            this.log.refreshViewMode();
        } else if (direction.equals(SwitchDirection.Right)) {
            AtvHosLog.graphMode = true;
            this.log.refreshViewMode();
        }
    }
}
