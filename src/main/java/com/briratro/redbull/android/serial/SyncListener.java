/*
 * Receives raw byte frames from the data layer, picks the packet class from the type code in the
 * second byte, and hands the packet to the dispatcher's SerialConnection. When handlePacket
 * returns a completed Record, it is appended to the dispatcher's receivedQueue under that queue's
 * lock. Failures, including unknown types and empty input, are caught and logged, so exceptions do
 * not propagate out of onData.
 */
package com.briratro.redbull.android.serial;

import com.briratro.redbull.android.data.DataListener;
import com.briratro.redbull.android.serial.message.Record;
import com.briratro.redbull.android.serial.packet.BarePacket;
import com.briratro.redbull.android.serial.packet.DataTransferPacket;
import com.briratro.redbull.android.serial.packet.EndTransferPacket;
import com.briratro.redbull.android.serial.packet.FixedPayloadPacket;
import com.briratro.redbull.android.serial.packet.PacketType;
import com.briratro.redbull.android.serial.packet.SizeInfoPacket;
import com.briratro.redbull.android.serial.packet.StartTransferPacket;
import com.briratro.redbull.android.serial.packet.StatusPacket;
import com.briratro.redbull.android.serial.packet.StatusReceiptPacket;
import com.briratro.redbull.android.serial.packet.TransportPacket;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * Internal listener to route serial input to dispatcher.
 */
final class SyncListener implements DataListener {
    SyncListener(ServiceDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    final ServiceDispatcher dispatcher;


    /* (non-Javadoc)
     * @see com.briratro.redbull.android.data.DataListener#onData(byte[])
     */
    @Override
    public final void onData(byte[] data) {
        try {
            if (data != null && data.length != 0) {

                TransportPacket packet = null;
                // Byte 1 holds the type code; a one-byte frame throws
                // ArrayIndexOutOfBoundsException here, and the catch below logs it.
                byte type = data[1];
                if (type == PacketType.StartPacket.getCode()) {
                    packet = new StartTransferPacket(data);
                } else if (type == PacketType.DataPacket.getCode()) {
                    packet = new DataTransferPacket(data);
                } else if (type == PacketType.EndPakcet.getCode()) {
                    packet = new EndTransferPacket(data);
                } else if (type == PacketType.StartReceiptPacket.getCode()) {
                    packet = new StatusReceiptPacket(data);
                } else if (type == PacketType.DataReceiptPacket.getCode()) {
                    packet = new SizeInfoPacket(data);
                } else if (type == PacketType.EndReceiptPacket.getCode()) {
                    packet = new StatusPacket(data);
                } else if (type == PacketType.FixPacket.getCode()) {
                    packet = new FixedPayloadPacket(data);
                } else if (type == PacketType.FixReceiptPacket.getCode()) {
                    packet = new BarePacket(data);
                } else {
                    // An unrecognised code aborts handling of this frame only.
                    throw new IllegalArgumentException("Unknow Packet Type:" + type);
                }

                this.dispatcher.logMessage(" [IN] [" + packet.getType() + "] [SQ:" + packet.getSequence() + "]");

                // Let the connection handle it
                Record record = this.dispatcher.connection.handlePacket(packet);

                //if we have a Full Record then return it
                if(record != null){
                    // Synchronizes on the queue object, so this addition is serialised with any
                    // other code that locks the same queue.
                    synchronized (this.dispatcher.receivedQueue) {
                        this.dispatcher.receivedQueue.add(record);
                    }
                }
            } else {
                // Null or empty input is reported by throwing into the local catch, so the frame
                // is logged and dropped.
                throw new IllegalArgumentException("Byte Array is Null or Empty.");
            }
        } catch (Exception ex) {
            AppLogger logger = this.dispatcher.logger;
            AppLogger.errorWithThrowable("Exception caught", ex);
        }
    }
}
