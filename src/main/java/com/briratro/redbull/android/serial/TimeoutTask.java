package com.briratro.redbull.android.serial;

import java.util.TimerTask;

/**
 * Timer task that notifies the dispatcher of a timeout.
 */
final class TimeoutTask extends TimerTask {
    /**
     * Runs on the Timer's background thread, not on the thread that scheduled it.
     */
    TimeoutTask(ServiceDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    final ServiceDispatcher dispatcher;


    /*
     * (non-Javadoc)
     *
     * @see java.util.TimerTask#run()
     */
    @Override
    public final void run() {
        // Let the dispatcher handle the timeout
        this.dispatcher.onTimeout();
    }
}
