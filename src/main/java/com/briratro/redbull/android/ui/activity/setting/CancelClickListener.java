/*
 * Dialog button handler that cancels whichever dialog delivered the click, whatever button index
 * arrives in which.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final AtvSetting activity;

    CancelClickListener(AtvSetting activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dlg, int which) {
        dlg.cancel();
    }
}
