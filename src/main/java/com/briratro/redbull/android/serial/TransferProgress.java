package com.briratro.redbull.android.serial;

// Tracks an incoming or outgoing transfer towards completion
class TransferProgress {
	TransferProgress(SerialConnection connection) {
		this.connection = connection;
	}

	final SerialConnection connection;
	/**
	 * Next data packet number, counted from 0; it equals totalPackets once all are done.
	 */
	public short nextIndex;
	public short totalPackets;
}
