/*
 * Queues timecard events in a file-backed list and uploads them one at a time from the
 * ASyncService sync loop. saveTimecard appends an item, saves the list and starts the service.
 * Each runSync call then posts the head item and, by the returned status, removes it, keeps it for
 * later or drops it after repeated temporary errors, saving the list after every removal. Before
 * each upload pass, shouldRetry pulls the timecard history when the driver has timecards.
 */
package com.briratro.redbull.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.data.timecard.TimecardEvent;
import com.briratro.redbull.android.data.timecard.TimecardStatus;
import com.briratro.redbull.android.util.logging.AppLogger;

@SuppressWarnings("deprecation")
public class SvcSyncTimecardStatus extends ASyncService {

    /**
     * Static, so every service instance and saveTimecard work on one shared queue.
     */
    protected static FileBackedList timecardStore;

    static {
        timecardStore = new FileBackedList("timecardstatus.dat","timecardtatus.dat.bk","timecardtatus.dat.bk.tmp");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("Created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("Destroyed");
    }

    /**
     * Stops the service when the app is swiped away from the recent tasks.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent){
        AppLogger.getInstance(this.getApplicationContext());
        AppLogger.info("Stopping service as the app has been swiped to close");
        stopSelf();
    }


    /**
     * Returns true only when the driver has timecards and the history sync succeeds; with no
     * driver or no timecard feature it logs and returns false.
     */
    @Override
    protected final boolean shouldRetry() {
        boolean result = false;
        DriverSession driver = this.dataStore.getCurrentDriver();
        if (driver != null && driver.hasTimecard()) {
            if (TimecardActionCycle.syncHistory(getApplicationContext())) {
                logger.info("SvcSyncTimecardStatus.downloadNewDateBeforeStack successed");
                result = true;
            } else {
                logger.error("SvcSyncTimecardStatus.downloadNewDateBeforeStack failed");
            }
        } else {
            logger.error("SvcSyncTimecardStatus.downloadNewDateBeforeStack failed: driver is null or time card feature disabled");
        }
        return result;
    }


    /**
     * True when the queue is empty; the sync loop runs only while this is false, so it keeps going
     * while items wait.
     */
    @Override
    protected final boolean hasPendingData() {
        return SvcSyncTimecardStatus.timecardStore.isEmpty();
    }


    /**
     * Always false, so a session that ends online reports false to onSyncFinished.
     */
    @Override
    protected final boolean canSync() {
        return false;
    }


    @Override
    protected final void runSync() {
        if (timecardStore.isEmpty()) {
            logger.debug("SvcSyncTimecardStatus no time Sync Data.");
        } else {
            // peek leaves the item at the head, so it stays queued until a status case removes it.
            Object t = timecardStore.peek();
            if ((t instanceof TimecardEvent)) {
                TimecardEvent timecardEvent = (TimecardEvent) t;
                logger.debug("send timecard action from sync thread");
                // 0 success, 1 temporary error, 2/3 inconsistent data, 4 failed, 99 read-only
                TimecardStatus timecardStatus = settingsStore.postTimecardEvent(timecardEvent);
                // A failed call (no reply) keeps the item for the next pass.
                switch (timecardStatus != null ? timecardStatus.getStatus() : -1) {
                    case 0:
                        logger.info("insert time card sevice successed");
                        // Removed and saved before the count is reset, so the sent event is off
                        // the stored queue too.
                        timecardStore.removeItem(timecardEvent);
                        timecardStore.save(getApplicationContext());
                        failureCount = 0;
                        logger.info("SvcSyncTimecardStatus.uploadTimecardAction Svc Success, Drop the Item!");
                        break;
                    case 1:
                        logger.info("SvcSyncTimecardStatus.uploadTimecardAction TIMECARD_INSERT_TEMPORARY_ERROR, the request will be resend later.");
                        failureCount++;
                        // The count is shared by all items; from 0, the sixth temporary error in a
                        // row drops the item, e.g. counts 1 to 5 keep it and 6 drops it.
                        if (failureCount > 5) {
                            timecardStore.removeItem(timecardEvent);
                            timecardStore.save(getApplicationContext());
                            failureCount = 0;
                        }
                        break;
                    case 2:
                    case 3:
                        logger.info("SvcSyncTimecardStatus.uploadTimecardAction time or status inconsistent");
                        showMessage("Timecard Status is inconsistent with your recent status change. Please contact you addministrator.");
                        // falls through: the item is dropped like any failed upload
                    case 4:
                        logger.info("SvcSyncTimecardStatus.uploadTimecardAction send fail and try to send next one");
                        timecardStore.removeItem(timecardEvent);
                        timecardStore.save(getApplicationContext());
                        showMessage("Timecard Status failed to upload.");
                        failureCount = 0;
                        break;
                    case 99:
                        // A read-only reply keeps the item; the count goes up but wraps to 0 once
                        // it passes 4, e.g. 4 becomes 5 and then 0.
                        failureCount++;
                        if (failureCount > 4) {
                            failureCount = 0;
                        }
                        logger.error("SvcSyncTimecardStatus.uploadTimecardAction Svc Readonly, Count++!");
                        break;
                    // Any other code keeps the item and leaves failureCount unchanged.
                    default:
                        logger.error("SvcSyncTimecardStatus.uploadTimecardAction Unknow Respone Status Code!");
                        break;
                }
            } else {
                // Items of other types are dropped and saved so they cannot stay blocking the head
                // of the queue.
                timecardStore.removeItem(t);
                timecardStore.save(getApplicationContext());
                logger.error("SvcSyncTimecardStatus Unknow Sync Data Type!!!!!!!!!!!!!!XXXX!!!!!!!!!!!!!!!!!!!!!!!!!XXXX!!!!!!!!!!!!!!!!!!!!");
            }
        }
    }


    /**
     * Tells the driver from the sync thread: the message is shown on the main thread, as a toast
     * because a service has no window for a dialog.
     */
    private void showMessage(final String message) {
        final Context context = getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected final void onSyncFinished(boolean wasAbleToDoPendingWork) {
    }


    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Appends to the shared queue and saves it before starting the service, so the item is on file
     * whether or not the upload then runs.
     */
    public static void saveTimecard(Context ctx, Object action) {
        timecardStore.addItem(action);
        timecardStore.save(ctx);
        ctx.startService(new Intent(ctx, SvcSyncTimecardStatus.class));
    }
}
