/*
 * Checks a co-driver's username and password against the activity's session off the UI thread and
 * acts on the outcome. onPreExecute shows a progress dialog stored in the activity's shared
 * progressDialog field. doInBackground turns the check into an integer code. onPostExecute
 * dismisses that dialog and either opens the co-driver dashboard or shows a message. On a plain
 * failure it offers a dialog whose buttons retry through CoDriverRetryListener or connect a
 * vehicle through CoDriverConnectVehicleListener; both hold this task to reach the activity.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Result codes shared by validateLogin and onPostExecute: 0 is accepted, 1 is rejected or failed,
 * 2 means no hours of service or a simulation mode that differs from the main driver's, and 3
 * means the username is the main driver's own key.
 */
final class CoDriverLoginCheckTask extends AsyncTask<Object, Object, Object> {
    /**
     * Read by both dialog listeners through the task, so their actions reach the same activity
     * that started this check.
     */
    final AtvCoDriverLogin activity;

    private CoDriverLoginCheckTask(AtvCoDriverLogin activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not used; it only selects this package-visible overload over the
     * private constructor.
     */
    CoDriverLoginCheckTask(AtvCoDriverLogin activity, byte ignored) {
        this(activity);
    }

    private Integer validateLogin() {
        // Starts at 1 so that an exception thrown anywhere below still yields the failure code.
        Integer result = 1;
        try {
            String username = activity.usernameField.getText().toString();
            String password = activity.passwordField.getText().toString();
            // The comparison is exact and case-sensitive, so a main driver who types their own key
            // gets code 3 before any session lookup.
            if (!activity.currentDriver.getDriverKey().equals(username)) {
                DriverSession coDriverSession = activity.session.loginDriver(
                        username, password, true);
                if (coDriverSession == null) {
                    result = 1;
                } else {
                    // Both conditions must hold. For example, a co-driver with hours of service
                    // whose simulation flag is true while the main driver's is false gets 2, not
                    // 0.
                    if (coDriverSession.hasHoursOfService()
                            && activity.currentDriver.isSimulationMode() == coDriverSession
                            .isSimulationMode()) {
                        result = 0;
                    } else {
                        result = 2;
                    }
                }
            } else {
                result = 3;
            }
        } catch (Exception e) {
            AppLogger.getInstance(activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(activity.getApplicationContext(),
                    getClass().getName());
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return validateLogin();
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground only returns validateLogin's Integer, which is never null, so the cast
        // and the unboxing comparisons below always have a value.
        Integer returnValue = (Integer) result;
        try {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            if (returnValue == 0) {
                Intent intent = new Intent();
                intent.setClass(activity, AtvHosCoDriverDashboard.class);
                activity.startActivity(intent);
            } else {
                // Codes 2 and 3 get a plain message; any other value, including 1, falls through
                // to the retry dialog.
                if (returnValue == 2) {
                    AppUtils.showMessage(activity,
                            activity.getString(R.string.page_login_feature_not_enabled));
                } else if (returnValue == 3) {
                    AppUtils.showMessage(activity,
                            activity.getString(R.string.page_hos_co_driver_login_by_main_driver_warning));
                } else {
                    // Each button listener receives this task rather than the activity and reaches
                    // the activity through its field. The neutral button has no listener, so
                    // pressing it only closes the dialog.
                    new AlertDialog.Builder(activity)
                            .setMessage(
                                    activity.getString(R.string.page_login_register_dialog_label))
                            .setTitle(
                                    activity.getString(R.string.page_login_register_dialog_title))
                            .setPositiveButton(
                                    activity.getString(R.string.page_login_register_dialog_try_again),
                                    new CoDriverRetryListener(this))
                            .setNegativeButton(
                                    activity.getString(R.string.page_login_register_dialog_connect_vehicle),
                                    new CoDriverConnectVehicleListener(this))
                            .setNeutralButton(
                                    activity.getString(R.string.confirm_dialog_cancel),
                                    // ignore cancel
                                    null).create().show();
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(activity.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(activity.getApplicationContext(),
                    getClass().getName());
        }
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate and not cancelable, so the user cannot close it; onPostExecute is what
        // dismisses it.
        activity.progressDialog = ProgressDialog.show(activity, "",
                activity.getString(R.string.alert_dialog_progressing), true,
                false);
    }
}
