/*
 * On click, opens the action popup with request code 503. The popup's result, with the chosen
 * action under EXTRA_ACTION, comes back to the status screen tagged with that code.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.Intent;
import android.view.View;

final class StatusPopupClickListener implements View.OnClickListener {
    final AtvTimecardStatus status;

    StatusPopupClickListener(AtvTimecardStatus status)
    {
        this.status = status;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent();
        Class target = AtvTimecardStatusPopup.class;
        intent.setClass(this.status, target);
        this.status.startActivityForResult(intent, 503);
    }
}
