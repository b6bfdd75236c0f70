/*
 * Shows the licence agreement unless the version name stored in AppPreferences equals the
 * installed package's versionName, in which case it goes straight to AtvLogin and finishes.
 * Otherwise it sets the action bar title and the agreement text, with the privacy policy URL from
 * AssetConfig put into the HTML string and its links made tappable. Decline is bound to
 * ExitOnClickListener, and accept to LicenceAcceptListener, which gets the preferences and package
 * info. Any exception during setup is logged and broadcast instead of reaching the framework.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.util.AppPreferences;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.util.logging.AppLogger;

public class AtvLicenceAgreement extends FmAbstractActivity {

    private TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            setContentView(R.layout.page_misc_licence_agreement);

            super.onCreate(savedInstanceState);

            // redirect to login if the agreement has already been accepted
            final AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
            // Flag 0 asks for no extra package data, since only versionName is read; a failed
            // lookup goes to the catch block below.
            final PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // The null check comes first, so a first run with no stored version shows the
            // agreement. The match is exact string equality, so "2.1" against "2.1.0" counts as a
            // new version.
            if (prefs.getExistingAppVersion() != null && prefs.getExistingAppVersion().equals(pinfo.versionName)) {

                // version has already been agreed to
                startActivity(new Intent(AtvLicenceAgreement.this, AtvLogin.class));
                // Finishing removes this screen, so pressing back from login does not return to
                // it.
                finish();

            } else {

                // set action bar
                ((TextView) findViewById(R.id.control_action_bar_licence_agreement_title))
                        .setText(getString(R.string.page_misc_licence_agreement_title));

                // set privacy policy URL inside text
                final String privacyPolicyUrl = AssetConfig
                        .getInstance(getApplicationContext())
                        .getString("privacy_policy_url");
                agreementText = (TextView) findViewById(R.id.page_misc_licence_agreement_text);
                // The placeholder is replaced in the raw string before HTML parsing, so the URL
                // can sit inside an anchor. String.replace changes every occurrence, and a null
                // URL makes it throw NullPointerException, which the catch below handles.
                agreementText.setText(Html.fromHtml(
                                getString(R.string.page_misc_licence_agreement_text)
                                        .replace(
                                                "[PRIVACY_POLICY_URL]",
                                                privacyPolicyUrl
                                        )
                        )
                );
                // Without LinkMovementMethod, the parsed links are drawn but do not respond to
                // taps.
                agreementText.setMovementMethod(LinkMovementMethod.getInstance());

                // bind button events
                ((Button) findViewById(R.id.page_misc_licence_agreement_decline))
                        .setOnClickListener(new ExitOnClickListener(AtvLicenceAgreement.this));
                ((Button) findViewById(R.id.page_misc_licence_agreement_accept))
                        .setOnClickListener(new LicenceAcceptListener(AtvLicenceAgreement.this, prefs, pinfo));

            }

        } catch (Exception ex) {
            // The result of getInstance is not used; the static errorWithThrowable call that
            // follows does the logging.
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", ex);
            // Only the class name is broadcast, so the views may be left half set up after a
            // failure.
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }

    }

}
