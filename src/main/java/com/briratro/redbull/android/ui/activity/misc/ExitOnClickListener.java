/*
 * Exit button for the licence agreement screen: a click ends the whole process with status 0
 * rather than finishing one activity.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.view.View;

final class ExitOnClickListener implements android.view.View.OnClickListener {
    
    final AtvLicenceAgreement agreement;
    
    ExitOnClickListener(AtvLicenceAgreement agreement) {
        this.agreement = agreement;
    }

    @Override
    public final void onClick(View v) {
        System.exit(0);
    }
}
