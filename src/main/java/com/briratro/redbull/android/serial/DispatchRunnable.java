/*
 * Runs a worker loop that waits for the dispatcher's data source to reach state 2 and then calls
 * ServiceDispatcher.dispatchNextRequest over and over, with a 100 ms pause between passes. When
 * the loop ends, whether by interruption or by an exception, the dispatcher stops its service
 * through stopSelf.
 */
package com.briratro.redbull.android.serial;

import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Thread worker.
 */
final class DispatchRunnable implements Runnable {
    DispatchRunnable(ServiceDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    final ServiceDispatcher dispatcher;


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        try {
            while (true) {
                // Poll slowly until the data source reaches state 2
                if (this.dispatcher.dataSource.getState() != 2) {
                    // 10 s between checks while waiting; 100 ms between dispatch passes once
                    // ready.
                    Thread.sleep(10 * 1000);
                } else {
                    ServiceDispatcher.dispatchNextRequest(this.dispatcher);
                    Thread.sleep(100);
                }
                // The interrupt flag is only checked after a sleep or a dispatch pass; an
                // interrupt that arrives during a sleep shows up as InterruptedException instead.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            }
        } catch (IllegalArgumentException ex) {
            AppLogger logger = this.dispatcher.logger;
            AppLogger.errorWithThrowable("SerialDispatchService: Illegal Argument Exception", ex);
        } catch (InterruptedException ex) {
            AppLogger logger = this.dispatcher.logger;
            AppLogger.info("Service Interrupted ");
        } catch (Exception e) {
            AppLogger logger = this.dispatcher.logger;
            AppLogger.errorWithThrowable("Unknown Exception caught", e);
        } finally {
            // Runs on every exit path, so the service is stopped whenever this worker ends.
            this.dispatcher.stopSelf();
        }

    }
}
