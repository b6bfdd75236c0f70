/*
 * Saves a new remark text onto the activity's currentEntry in the background, then refreshes the
 * list or shows a failure message. The entry is the record set by LogItemClickListener, and it is
 * changed in place, so its list row shows the new text once the adapter is notified.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.AsyncTask;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.util.AppUtils;

final class RemarkSaveTask extends AsyncTask<String, Object, Boolean> {

    final AtvHosLog log;

    private RemarkSaveTask(AtvHosLog log) {
        this.log = log;
    }

    RemarkSaveTask(AtvHosLog log, byte marker) {
        this(log);
    }

    @Override
    protected final void onPreExecute() {

    }

    @Override
    protected final Boolean doInBackground(String... params) {
        boolean result = false;
        // With no parameter, nothing is saved and the failure message appears.
        if (params.length > 0) {
            String newValue = params[0];
            // The old text is kept so the in-memory record can be rolled back if the save fails.
            String remarkText = this.log.currentEntry.getDriverName();
            this.log.currentEntry.setDriverName(newValue);
            // saveStatus stores the whole entry, with the new text already set on it.
            result = this.log.driver.saveStatus(this.log.currentEntry);
            // Restore the previous text when saving fails
            if (!result) {
                this.log.currentEntry.setDriverName(remarkText);
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (result) {
            // The record in logs was already changed in place, so a notify is enough to redraw its
            // row.
            this.log.adapter.notifyDataSetChanged();
        } else {
            AppUtils.showMessage(this.log, this.log.getString(R.string.page_hos_log_change_remark_fail));
        }
    }
}
