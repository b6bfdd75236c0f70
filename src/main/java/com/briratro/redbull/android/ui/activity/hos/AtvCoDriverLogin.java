/*
 * Screen where a second driver signs in alongside the current one. onCreate sends the user to
 * AtvLogin when no driver is logged in and closes at once when a co-driver already exists.
 * Otherwise it prepares the username and password fields and offers stored driver keys other than
 * the current driver's as suggestions. A RESULT_OK reply to request 101 shows a progress dialog
 * and calls submitLogin, which hands the typed credentials to SerialSessions and registers a
 * CoDriverLoginCallback. Each entry point catches any exception, logs it and broadcasts it with
 * this class name.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.serial.SerialSessions;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class AtvCoDriverLogin extends AtvSliderNavigation {
    DriverSession currentDriver;
    DataManager session;
    /**
     * Static, so it is shared by all instances and replaced each time onCreate reaches the
     * login-form branch.
     */
    static CoDriverLoginHandler helper = null;

    AutoCompleteTextView usernameField;
    EditText passwordField;
    Button doneButton;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.page_co_driver_login);
            // The layout is set before super.onCreate, so it is in place while the base class's
            // onCreate runs.
            super.onCreate(savedInstanceState);

            super.setActionBarTitle(getString(R.string.page_hos_co_driver_login_title));

            // get current driver
            session = DataManager.getInstance(getApplicationContext());
            // With no logged-in driver the login screen is opened and this activity finishes.
            if (session.getCurrentDriver() == null) {
                Intent i = new Intent(this, AtvLogin.class);
                startActivity(i);
                finish();
            } else {
                currentDriver = session.getCurrentDriver();
                // With a co-driver already present, the activity just finishes and no form is set
                // up.
                if (session.getCoDriver() != null) {
                    this.finish();
                } else {
                    helper = new CoDriverLoginHandler(this);

                    // initiate field and button element
                    usernameField = (AutoCompleteTextView) findViewById(R.id.page_login_register_username);
                    passwordField = (EditText) findViewById(R.id.page_login_register_password);

                    usernameField.setHintTextColor(getResources().getColor(
                            R.color.login_hint));
                    passwordField.setHintTextColor(getResources().getColor(
                            R.color.login_hint));

                    usernameField.setTextColor(getResources().getColor(
                            R.color.login_text));
                    passwordField.setTextColor(getResources().getColor(
                            R.color.login_text));

                    doneButton = (Button) findViewById(R.id.page_login_register_done);
                    doneButton.setTextColor(getResources().getColor(
                            R.color.login_text));
                    // set actions
                    doneButton.setOnClickListener(doneClickListener);

                    // get driver list from storage/settings
                    List<DriverSession> sessions = DataManager.getInstance(getApplicationContext()).getStoredDrivers();
                    // A null stored list leaves the field without suggestions; otherwise the
                    // current driver's own key is filtered out of the dropdown.
                    if (sessions != null) {
                        List<String> allUsers = new ArrayList<String>();
                        for (DriverSession eachSession : sessions) {
                            if (!eachSession.getDriverKey().equals(currentDriver.getDriverKey())) {
                                allUsers.add(eachSession.getDriverKey());
                            }
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_dropdown_item_1line, allUsers);
                        usernameField.setAdapter(adapter);
                    }

                    // Both fields start empty, with focus in the username field.
                    usernameField.setText("");
                    passwordField.setText("");
                    usernameField.requestFocus();

                }
            }
        } catch (Exception e) {
            // getInstance is called before the static errorWithThrowable; its return value is not
            // used.
            final Context ctx = getApplicationContext();
            AppLogger.getInstance(ctx);
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(ctx, getClass().getName());
        }
    }

    @Override
    protected final Class getActivityClass() {
        return getClass();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        try {
            if (requestCode == 101) {
                if (resultCode == RESULT_OK) {
                    // The dialog is indeterminate and not cancelable, and it is created before
                    // submitLogin runs.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.alert_dialog_progressing), true, false);
                    submitLogin();
                }
            }
            // The base class sees every result, including those not handled here.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            final Context ctx = getApplicationContext();
            AppLogger.getInstance(ctx);
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(ctx, getClass().getName());
        }
    }

    /**
     * Initialised at construction, so it exists before onCreate attaches it to doneButton.
     */
    private View.OnClickListener doneClickListener = new CoDriverLoginClickListener(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first press is handled; repeats and other keys
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // If the slider's content is visible, back calls sliderPanel.open() and is consumed
            // rather than leaving the screen.
            if (sliderPanel != null && sliderPanel.isContentVisible()) {
                sliderPanel.open();
                flag = true;
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        }
        return flag;
    }

    final void submitLogin() {
        try {
            // Reads the current field text; the credentials are stored with a false flag before
            // the callback, which receives the same username and password, is registered.
            String username = usernameField.getText().toString();
            String password = passwordField.getText().toString();
            // store driver info
            SerialSessions.setCredentials(username, password, false);
            // register the login callback
            SerialSessions.setCallback(new CoDriverLoginCallback(this, username, password));

        } catch (Exception e) {
            final Context ctx = getApplicationContext();
            AppLogger.getInstance(ctx);
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(ctx, getClass().getName());
        }
    }

}
