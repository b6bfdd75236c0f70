/*
 * Has the same body layout as StatusPacket, a status byte then a flag byte after the common
 * header; the two differ only in class. Decoding maps the status byte through
 * TransferStatus.fromCode, and encoding writes the two bytes back in the same order.
 */
package com.briratro.redbull.android.serial.packet;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class StatusReceiptPacket extends TransportPacket {
  private TransferStatus status;
  private byte flags;

  public StatusReceiptPacket(PacketType type, short sequence, TransferStatus status, Integer neucallId) {
    super(type, sequence, neucallId);

    flags = 0;
    this.status = status;
  }

  public StatusReceiptPacket(byte[] buffer) {
    super(buffer);

    // decode status.
    byte bStatus = SerialBufferUtil.readByte(this.buffer, offset);
    offset+= SerialBufferUtil.byteSize();
    // A byte that is not a known code gives a null status, which getStatus passes on to callers as
    // is.
    this.status = TransferStatus.fromCode(bStatus);

    // decode flag.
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

    // The status code is cast to a byte; every defined code, 0 to 4, survives the cast.
    byte[] encodedStatus = SerialBufferUtil.encodeByte((byte)status.getCode());
    byte[] encodedFlag   = SerialBufferUtil.encodeByte(flags);

    System.arraycopy(encodedStatus, 0, this.buffer, offset, encodedStatus.length);
    offset+= encodedStatus.length;
    System.arraycopy(encodedFlag,   0, this.buffer, offset, encodedFlag.length);
    offset+= encodedFlag.length;
  }
}
