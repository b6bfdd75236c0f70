/*
 * Holds a Record together with a flag telling whether a reply to it is expected; both are set only
 * by the constructor.
 */
package com.briratro.redbull.android.serial;

import com.briratro.redbull.android.serial.message.Record;

public final class SerialPacket {

    public SerialPacket(Record record, boolean expectsReply)  {
        this.record = record;
        this.expectsReply = expectsReply;
    }
    public final Record getRecord() {
        return this.record;
    }
    private Record record;

    public final boolean expectsReply() {
        return this.expectsReply;
    }
    private boolean expectsReply;
}
