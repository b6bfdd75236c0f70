/*
 * Refreshes the driver list off the UI thread while a blocking progress dialog is shown, then
 * reports the outcome. onPreExecute stores the dialog on the activity, doInBackground returns
 * DataManager.refreshDrivers as a Boolean, and onPostExecute dismisses the dialog and shows a
 * success or failure message.
 */
package com.briratro.redbull.android.ui.activity.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.util.AppUtils;

final class SyncTask extends AsyncTask<Object, Void, Object> {
    final AtvSetting activity;

    private SyncTask(AtvSetting activity) {
        this.activity = activity;
    }

    SyncTask(AtvSetting activity, byte unused) {
        this(activity);
    }

    protected final Object doInBackground(Object[] params) {
        return Boolean.valueOf(DataManager.getInstance(this.activity.getApplicationContext()).refreshDrivers(this.activity));
    }

    protected final void onPostExecute(Object result) {
        // The unboxing is safe here because doInBackground always returns a non-null Boolean.
        boolean success = ((Boolean) result).booleanValue();
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        AppUtils.showMessage(this.activity, success ? this.activity.getString(R.string.page_system_settings_sync_success) : this.activity.getString(R.string.page_system_settings_sync_fail));
    }

    protected final void onPreExecute() {
        // The dialog is indeterminate and not cancelable, so the user waits until onPostExecute
        // dismisses it.
        this.activity.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getString(R.string.alert_dialog_progressing), true, false);
    }
}
