package com.briratro.redbull.android.serial;

import java.util.Timer;

// Defines an outgoing transfer session
final class TransferSession extends TransferProgress {

	/**
	 * Starts in Unknown. sendNextPacket sends nothing until startTransfer picks SendFixPacket or
	 * SendStartPacket.
	 */
	TransferSession(SerialConnection connection) {
		super(connection);
		this.connection = connection;
	}

	final SerialConnection connection;

	// current state of the transfer
	public TransferState state = TransferState.Unknown;

	// Timer used to track timeout for retry
	public Timer timer = null;

	// use currnt number of retry attempts
	public int retryCount = 0;

    // expected receipt Sequence
    public int expectedSequence;
}
