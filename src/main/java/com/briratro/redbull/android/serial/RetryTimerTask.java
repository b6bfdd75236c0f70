/*
 * Fires once when an outgoing transfer step times out, and counts the attempt on the connection's
 * current session. While the count stays below 3, a waiting state is turned back into its matching
 * send state, so the connection's next sendNextPacket call resends the same packet. On the third
 * timeout the session is dropped, the outgoing packets are cleared and the dispatcher is told to
 * abort pending work.
 */
package com.briratro.redbull.android.serial;

import java.util.TimerTask;

// Timer task used for managing retries in case of timeout
final class RetryTimerTask extends TimerTask {
    final SerialConnection connection;

    RetryTimerTask(SerialConnection connection) {
        this.connection = connection;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.TimerTask#run()
     */
    @Override
    public final void run() {
        synchronized (this) {
            if (this.connection.session != null) {
                this.connection.session.retryCount++;
                this.connection.log("[Timeout] ActiveRetryCount : " + this.connection.session.retryCount);
                // The count is incremented before this test, so timeouts 1 and 2 trigger a resend
                // and the third reaches the else branch.
                if (this.connection.session.retryCount < 3) {
                    if (this.connection.session.state == TransferState.WaitingForFixPacketReceipt) {
                        this.connection.session.state = TransferState.SendFixPacket;
                    } else if (this.connection.session.state == TransferState.WaitingForStartReceipt) {
                        this.connection.session.state = TransferState.SendStartPacket;
                    } else if (this.connection.session.state == TransferState.WaitingForDataReceipt) {
                        this.connection.session.state = TransferState.SendNextDataPacket;
                    } else if (this.connection.session.state == TransferState.WaitingForEndReceipt) {
                        this.connection.session.state = TransferState.SendEndPacket;
                    }
                } else {
                    this.connection.log("**** [OutOfRetries]  cancelling the outgoing data transfer !");
                    this.connection.session = null;
                    this.connection.outgoingPackets.clear();
                    this.connection.dispatcher.abortPending();
                }
            }
        }
    }

}
