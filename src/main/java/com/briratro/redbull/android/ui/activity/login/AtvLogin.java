/*
 * Shows the driver login screen, offers stored driver keys as username suggestions, and during
 * creation queries a content provider to set the app mode, starting a companion service when the
 * provider answers anything but "true". onResume starts a stored-login check whenever a driver is
 * stored, and a result with code 101 and RESULT_OK locks orientation, shows a progress dialog and
 * gives the typed credentials and a LoginResponseCallback to SerialSessions. The static,
 * package-private helpers take the activity as a parameter: registerForPush, openHomeScreen, which
 * routes to one home screen and finishes this one, and unlockOrientation, which undoes the lock
 * set by setScreenOrientation.
 */
package com.briratro.redbull.android.ui.activity.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.serial.SerialSessions;
import com.briratro.redbull.android.service.DriverAppServiceClient;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.FmAbstractActivity;
import com.briratro.redbull.android.ui.activity.hos.AtvHosDashboard;
import com.briratro.redbull.android.ui.activity.job.AtvJobList;
import com.briratro.redbull.android.ui.activity.misc.AtvMiscHome;
import com.briratro.redbull.android.ui.activity.timecard.AtvTimecardStatus;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.TimeSyncManager;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the login page
 * 
 *         Context = Page_login_main
 * 
 *         Data Relation
 *         <ul>
 *         <li><b> login username </b> = The username of the login page</li>
 *         <li><b> login password </b> = The password of the login page</li>
 *         </ul>
 */

public class AtvLogin extends FmAbstractActivity {
    /**
     * Built with the activity itself at field initialisation and attached to the done button in
     * onCreate.
     */
    private View.OnClickListener doneClickListener = new LoginClickListener(this);
    /**
     * These views and the dialog are package-private, so other classes in this package can reach
     * them.
     */
    AutoCompleteTextView usernameField;
    EditText passwordField;
    Button doneButton;
    ProgressDialog progressDialog;
    /**
     * Static, and replaced by a new LoginHandler bound to the newest instance on every onCreate;
     * it stays null until the first onCreate runs.
     */
    static LoginHandler sMessageHandler = null;

    /**
     * Fixes the requested orientation to the one the device has now, so turning the device during
     * the login started in onActivityResult does not rotate and recreate the screen. Any
     * orientation other than landscape, undefined included, locks to portrait.
     */
    final void setScreenOrientation() {
        final Resources resources = getResources();
        final Configuration config = resources.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Does nothing unless the device runs API 8 or later and holds at least one com.google
     * account. A missing com.google.android.gsf package reaches the caller as
     * UnsupportedOperationException. With a stored registration id, it reports that id through
     * DriverAppServiceClient and logs whether that worked.
     */
    static void registerForPush(AtvLogin login) {
        AppLogger.getInstance(login.getApplicationContext());
        AppLogger.info("Register for GCM ");
        Account[] accounts = AccountManager.get(login.getApplicationContext()).getAccountsByType("com.google");
        if (Build.VERSION.SDK_INT >= 8 && accounts != null && accounts.length > 0) {
            // Make sure the device supports GCM
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < 8) {
                throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + sdkVersion + ")");
            }
            PackageManager packageManager = login.getPackageManager();
            try {
                packageManager.getPackageInfo("com.google.android.gsf", 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
            }
            GCMRegistrar.a(login);
            String registrationId = GCMRegistrar.getRegistrationId(login);
            // An empty id means no registration is stored yet. A registration is requested, and
            // nothing is sent to the server on this call.
            if (registrationId.equals("")) {
                GCMRegistrar.register(login, "YOUR_GCM_SENDER_ID");
                AppLogger.getInstance(login.getApplicationContext());
                AppLogger.info("Registeration id is null ");
            } else if (!DriverAppServiceClient.getInstance(login.getApplicationContext()).registerForPushNotifications(registrationId)) {
                AppLogger.getInstance(login.getApplicationContext());
                AppLogger.error("Failed to register for gcm push with device id=" + registrationId);
            } else {
                AppLogger.getInstance(login.getApplicationContext());
                AppLogger.info("Registered for push with device id=" + registrationId);
            }
        }
    }

    /**
     * Does nothing unless DataManager has a current driver. Otherwise exactly one home screen is
     * picked, by priority: HOS dashboard, then timecard status, then job list, then misc home. For
     * example, a driver with no HOS but with both a timecard and dispatch lands on
     * AtvTimecardStatus. Each branch pushes the chosen class onto the shared screen stack before
     * starting it, and then finishes the login activity so that it is off the back stack.
     */
    static void openHomeScreen(AtvLogin login) {
        AppLogger.getInstance(login.getApplicationContext());
        AppLogger.debug("Main Driver Login");
        if (DataManager.getInstance(login.getApplicationContext()).getCurrentDriver() != null) {
            DataManager.getInstance(login.getApplicationContext()).buildNavMenu();
            DriverSession driver = DataManager.getInstance(login.getApplicationContext()).getCurrentDriver();
            if (driver.isHosEnabled()) {
                // Only the HOS path marks the session active; the login already stored the driver.
                DataManager.getInstance(login.getApplicationContext()).setActive(true);
                ((AppUIShareData) login.getApplication()).getScreenStack().push(AtvHosDashboard.class);
                Intent intent = new Intent();
                intent.setClass(login, AtvHosDashboard.class);
                login.startActivity(intent);
                login.finish();
            } else if (driver.hasTimecard()) {
                ((AppUIShareData) login.getApplication()).getScreenStack().push(AtvTimecardStatus.class);
                Intent intent = new Intent();
                intent.setClass(login, AtvTimecardStatus.class);
                login.startActivity(intent);
                login.finish();
            } else if (driver.hasDispatch()) {
                ((AppUIShareData) login.getApplication()).getScreenStack().push(AtvJobList.class);
                Intent intent = new Intent();
                intent.setClass(login, AtvJobList.class);
                login.startActivity(intent);
                login.finish();
            } else {
                ((AppUIShareData) login.getApplication()).getScreenStack().push(AtvMiscHome.class);
                Intent intent = new Intent();
                intent.setClass(login, AtvMiscHome.class);
                login.startActivity(intent);
                login.finish();
            }
        }
    }

    /**
     * Returns to sensor-driven orientation, reversing the fixed orientation set by
     * setScreenOrientation.
     */
    static void unlockOrientation(AtvLogin login) {
        login.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Request code 101 with RESULT_OK is the only case that starts a login, but every
            // result still reaches super.onActivityResult below.
            if (requestCode == 101 && resultCode == RESULT_OK) {
                setScreenOrientation();
                // Indeterminate and not cancelable, so the user cannot dismiss it while the login
                // is pending.
                progressDialog = ProgressDialog.show(AtvLogin.this, "", getString(R.string.alert_dialog_progressing), true, false);

                try {
                    String username = usernameField.getText().toString();
                    String password = passwordField.getText().toString();
                    // The same username and password go to both SerialSessions and the callback,
                    // so the callback works with exactly the values submitted.
                    SerialSessions.setCredentials(username, password, true);
                    SerialSessions.setCallback(new LoginResponseCallback(this, username, password));

                } catch (Exception e) {
                    AppLogger.getInstance(getApplicationContext());
                    AppLogger.errorWithThrowable("Exception caught", e);
                    AppUtils.broadcastException(getApplicationContext(), getClass().getName());
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ((AppUIShareData) getApplication()).setEnabled(false);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.page_login_main);

            // Called only to obtain the instance; the return value is not kept.
            TimeSyncManager.getInstance(getApplicationContext());

            sMessageHandler = new LoginHandler(this);

            usernameField = (AutoCompleteTextView) findViewById(R.id.page_login_register_username);
            passwordField = (EditText) findViewById(R.id.page_login_register_password);

            usernameField.setHintTextColor(getResources().getColor(R.color.login_hint));
            passwordField.setHintTextColor(getResources().getColor(R.color.login_hint));
            usernameField.setTextColor(getResources().getColor(R.color.login_text));
            passwordField.setTextColor(getResources().getColor(R.color.login_text));

            doneButton = (Button) findViewById(R.id.page_login_register_done);
            doneButton.setTextColor(getResources().getColor(R.color.login_text));
            doneButton.setOnClickListener(doneClickListener);

            // A null list leaves the username field without suggestions, and an empty list gives
            // it an empty adapter. Each stored driver adds its driver key, so repeated keys appear
            // as repeated suggestions.
            List<DriverSession> list = DataManager.getInstance(getApplicationContext()).getStoredDrivers();
            if (list != null) {
                List<String> driverKeys = new ArrayList<String>();
                for (DriverSession driver : list) {
                    driverKeys.add(driver.getDriverKey());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AtvLogin.this, android.R.layout.simple_dropdown_item_1line, driverKeys);
                usernameField.setAdapter(adapter);
            }

            // Clear previous screen stack
            ((AppUIShareData) getApplication()).getScreenStack().clear();
            // A failure in the provider check is caught here and only logged and broadcast, and
            // the views set up above stay in place.
            try {
                // Detect Always on
                Uri CONTENT_URI = Uri.parse("content://com.briratro.redbull.watch.android/driverapp");

                // A null cursor means no provider answers this URI, which leads to mode 1 below.
                Cursor cursor = getContentResolver().query(CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    // Calling moveToFirst and then checking isAfterLast leaves returnValue null
                    // for an empty cursor.
                    cursor.moveToFirst();
                    String returnValue = null;
                    if (!cursor.isAfterLast()) {
                        returnValue = cursor.getString(0);
                    }
                    cursor.close();

                    // Putting the constant first also covers a null returnValue. Only the exact
                    // string "true" in the first column of the first row gives mode 3. Anything
                    // else, including an empty cursor, gives mode 2 and starts SvcWatch by its
                    // class name in the other package.
                    if ("true".equals(returnValue)) {
                        AppLogger.getInstance(getApplicationContext());
                        AppLogger.debug("AlwaysOn is Running");
                        DataManager.getInstance(getApplicationContext()).setMode(3);
                    } else {
                        AppLogger.getInstance(getApplicationContext());
                        AppLogger.debug("Start AlwaysOn");
                        DataManager.getInstance(getApplicationContext()).setMode(2);

                        Intent svc = new Intent();
                        svc.setClassName("com.briratro.redbull.watch.android", "com.briratro.redbull.watch.android.SvcWatch");
                        startService(svc);
                    }

                } else {
                    AppLogger.getInstance(getApplicationContext());
                    AppLogger.debug("AlwaysOn is not installed");
                    DataManager.getInstance(getApplicationContext()).setMode(1);
                }
            } catch (Exception e) {
                AppLogger.getInstance(getApplicationContext());
                AppLogger.errorWithThrowable("Exception caught", e);
                AppUtils.broadcastException(getApplicationContext(), getClass().getName());
            }
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Ignore the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning before super.onKeyDown keeps the default back handling from starting, so
            // back cannot leave the login screen, while every other key goes to super.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // This runs on every resume, not only the first, so each return to this screen with a
            // stored driver starts another check and shows another progress dialog.
            if (DataManager.getInstance(getApplicationContext()).hasStoredDriver()) {
                progressDialog = ProgressDialog.show(AtvLogin.this, "", getString(R.string.alert_dialog_progressing), true, false);
                new StoredLoginCheckTask(this, (byte) 0).execute();
            }
        } catch (Exception e) {
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }
}
