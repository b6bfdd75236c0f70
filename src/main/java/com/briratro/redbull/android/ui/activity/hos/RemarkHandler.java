/*
 * Closes the remark screen on message 0 when the driver's getRemainingDutyHours returns 2; other
 * message codes do nothing. The activity is held through a weak reference so a pending message
 * does not keep it in memory.
 */
package com.briratro.redbull.android.ui.activity.hos;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

final class RemarkHandler extends Handler {

    WeakReference remarkRef;

    RemarkHandler(AtvHosRemark remark) {
        this.remarkRef = new WeakReference(remark);
    }

    @Override
    public final void handleMessage(Message msg) {
        // The activity is fetched from the weak reference anew on each message.
        AtvHosRemark remark = (AtvHosRemark) this.remarkRef.get();
        try {
            // The message code is tested first, so the duty-hours query runs only for message 0.
            if (msg.what == 0 && remark.driver.getRemainingDutyHours(remark.getApplicationContext()) == 2) {
                remark.finish();
            }
        } catch (Exception e) {
            AppLogger.getInstance(remark.getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(remark.getApplicationContext(), getClass().getName());
        }
    }
}
