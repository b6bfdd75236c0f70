/*
 * Opens the remark screen for a tapped row of the log list. The tapped StatusRecord is kept in the
 * activity's currentEntry, which RemarkSaveTask later reads and updates, so that field must still
 * hold this record when the result comes back. The intent carries the current remark text and a
 * waiting-time flag, and it is started with request code 101.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class LogItemClickListener implements AdapterView.OnItemClickListener {

    final AtvHosLog log;

    LogItemClickListener(AtvHosLog log) {
        this.log = log;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes the activity's logs list, the same list that LogStatusAdapter reads
            // when drawing rows.
            this.log.currentEntry = (StatusRecord) this.log.logs.get(position);
            if (this.log.currentEntry != null) {
                Intent intent = new Intent();
                intent.putExtra(AtvHosRemark.EXTRA_REMARK,
                        this.log.currentEntry.getDriverName() != null ? this.log.currentEntry.getDriverName() : "");
                // The flag is true only when the status code is 1 and the waiting time is 1, the
                // same test LogStatusAdapter uses for its orange highlight.
                if (this.log.currentEntry.getStatusCode() == 1
                        && this.log.currentEntry.getWaitingTime() == 1) {
                    intent.putExtra(AtvHosRemark.EXTRA_WAITING_TIME, true);
                } else {
                    intent.putExtra(AtvHosRemark.EXTRA_WAITING_TIME, false);
                }
                intent.setClass(this.log, AtvHosRemark.class);
                this.log.startActivityForResult(intent, 101);
            }
        } catch (Exception e) {
            AppLogger.getInstance(this.log.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(this.log.getApplicationContext(), getClass().getName());
        }
    }
}
