/*
 * Runs one sync session for an ASyncService under a wake lock: it calls the service's sync hooks
 * pass after pass until the thread is interrupted, hasPendingData reports true or the network
 * drops. It then passes canSync to onSyncFinished (false when offline or after an exception) and
 * stops the service.
 */
package com.briratro.redbull.android.service;

import com.briratro.redbull.android.util.DeviceInfoManager;

final class ServiceStopTask
        implements Runnable
{
    final ASyncService service;

    ServiceStopTask(ASyncService paramASyncService)
    {
        this.service = paramASyncService;
    }

    @Override
    public final void run()
    {
        boolean syncResult = false;
        try
        {
            ASyncService.acquireWakeLock(this.service);
            // For SvcSyncTimecardStatus, hasPendingData is true when its queue is empty, so the
            // loop runs while items remain queued.
            while (!Thread.currentThread().isInterrupted() && !this.service.hasPendingData())
            {
                this.service.shouldRetry();
                if (this.service.dataStore.getDailySummary() == null || this.service.dataStore.isPaused())
                {
                    // Without a daily summary or while paused, the pass only waits the retry delay
                    // derived from failureCount and tries again.
                    Thread.sleep(ASyncService.getRetryDelay(this.service.failureCount));
                    continue;
                }
                DeviceInfoManager.getInstance(this.service.getApplicationContext());
                if (!DeviceInfoManager.isNetworkConnected())
                {
                    // Offline, the loop stops at once and the check below then yields false.
                    break;
                }
                this.service.runSync();
                Thread.sleep(ASyncService.getRetryDelay(this.service.failureCount));
            }
            DeviceInfoManager.getInstance(this.service.getApplicationContext());
            if (DeviceInfoManager.isNetworkConnected())
            {
                syncResult = this.service.canSync();
            }
            else
            {
                syncResult = false;
            }
        }
        catch (Exception e)
        {
            this.service.logger.errorWithThrowable("Exception caught", e);
            syncResult = false;
        }
        finally
        {
            // Runs even after an exception, so the wake lock is always released, onSyncFinished is
            // always called and the service always stops.
            ASyncService.releaseWakeLock(this.service);
            this.service.onSyncFinished(syncResult);
            this.service.stopSelf();
        }
    }
}
