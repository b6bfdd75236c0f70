/*
 * Accept button for the licence agreement screen: it records the app version and moves on to
 * login.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppPreferences;

final class LicenceAcceptListener implements android.view.View.OnClickListener {
    
    final AtvLicenceAgreement agreement;
    final AppPreferences versionStore;
    final PackageInfo packageInfo;
    
    LicenceAcceptListener(AtvLicenceAgreement agreement, AppPreferences versionStore, PackageInfo packageInfo) {
        this.agreement = agreement;
        this.versionStore = versionStore;
        this.packageInfo = packageInfo;
    }

    @Override
    public final void onClick(View v) {
        // The current package version name is saved as the existing app version before leaving.
        // finish then removes the agreement screen, so back from login does not return to it.
        versionStore.setExistingAppVersion(packageInfo.versionName);
        Intent loginIntent = new Intent(agreement, AtvLogin.class);
        agreement.startActivity(loginIntent);
        agreement.finish();
    }
}
