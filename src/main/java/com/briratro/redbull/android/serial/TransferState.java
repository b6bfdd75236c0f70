package com.briratro.redbull.android.serial;

// Defines what state a outgoing transfer is in
enum TransferState {
    // Initial state of a new session
    Unknown,
    // Sending transfer header usually followed by waiting for response
    SendFixPacket,
    /**
     * Each Waiting state is left only by a matching receipt or by RetryTimerTask after a timeout.
     */
    WaitingForFixPacketReceipt,
    SendStartPacket,
    WaitingForStartReceipt,
    // Need to send next data packet
    SendNextDataPacket,
    WaitingForDataReceipt,
    // Need to send session end packet
    SendEndPacket,
    WaitingForEndReceipt
}
