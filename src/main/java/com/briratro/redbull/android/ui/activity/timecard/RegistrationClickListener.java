/*
 * On click, opens the registration screen from the timecard status screen. The intent carries no
 * extras and no result is requested.
 */
package com.briratro.redbull.android.ui.activity.timecard;

import android.content.Intent;
import android.view.View;

import com.briratro.redbull.android.ui.activity.assignment.AtvRegistration;

final class RegistrationClickListener implements View.OnClickListener {
    final AtvTimecardStatus status;

    RegistrationClickListener(AtvTimecardStatus status)
    {
        this.status = status;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent();
        Class target = AtvRegistration.class;
        intent.setClass(this.status, target);
        this.status.startActivity(intent);
    }
}
