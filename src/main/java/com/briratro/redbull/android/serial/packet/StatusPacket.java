/*
 * Reports a transfer result. After the common header it holds a status byte, decoded through
 * TransferStatus.fromCode, and a flag byte that is 0 when built from fields. encodedLength adds
 * room for the two bytes, and encodeHeader writes them in the order the decode constructor reads
 * them.
 */
package com.briratro.redbull.android.serial.packet;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class StatusPacket extends TransportPacket {
  private TransferStatus status;
  private byte flags;

  public StatusPacket(PacketType type, short sequence, TransferStatus status, Integer neucallId) {
    super(type, sequence, neucallId);

    this.status = status;
    flags = 0;
  }

  public StatusPacket(byte[] buffer) {
    super(buffer);

    // step1. decode the status.
    byte bStatus = SerialBufferUtil.readByte(this.buffer, offset);
    offset+= SerialBufferUtil.byteSize();
    // An unrecognized status byte leaves status null instead of failing now. getStatus then
    // returns null, and encoding such a packet fails at status.getCode().
    status = TransferStatus.fromCode(bStatus);

    // step2. decode the flag.
    flags = SerialBufferUtil.readByte(this.buffer, offset);
    offset+= SerialBufferUtil.byteSize();
  }

  public final TransferStatus getStatus() {
    return status;
  }

  @Override
  public final int encodedLength() {
    int encodedLength = super.encodedLength();

    // status; an unknown status fails here.
    status.getCode();
    encodedLength+= SerialBufferUtil.byteSize();
    encodedLength+= SerialBufferUtil.byteSize();

    return encodedLength;
  }

  @Override
  public final void encodeHeader() {
    super.encodeHeader();

    // The int code is narrowed to one byte; codes 0 to 4 fit unchanged.
    byte[] encodedStatus = SerialBufferUtil.encodeByte((byte)status.getCode());
    byte[] encodedFlag = SerialBufferUtil.encodeByte(flags);

    System.arraycopy(encodedStatus, 0, this.buffer, offset, encodedStatus.length);
    offset+= encodedStatus.length;
    System.arraycopy(encodedFlag, 0, this.buffer, offset, encodedFlag.length);
    offset+= encodedFlag.length;
  }
}
