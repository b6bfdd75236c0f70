/*
 * Opens a multi-packet transfer. After the common header it carries a flag byte, which is 0 when
 * built from fields, then the number of data packets that follow. PacketSplitter creates it with
 * the first sequence number, and reassemble requires its count to equal the list size minus the
 * start and end packets.
 */
package com.briratro.redbull.android.serial.packet;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class StartTransferPacket extends TransportPacket {
  private byte  flags;
  /**
   * Counts data packets only, not the start or end packet. For example, 1000 bytes split at 483
   * gives 483, 483 and 34, so the count is 3 and the transfer has 5 packets.
   */
  private short packetCount;

  public StartTransferPacket(PacketType type, short sequence, short packetCount, Integer neucallId) {
    super(type, sequence, neucallId);

    flags = 0;
    this.packetCount = packetCount;
  }

  public StartTransferPacket(byte[] buffer) {
    super(buffer);

    // step1. decode the flag.
    flags = SerialBufferUtil.readByte(this.buffer, offset);
    offset+= SerialBufferUtil.byteSize();

    // step2. decode the count.
    packetCount = SerialBufferUtil.readShort(this.buffer, offset);
    offset+= SerialBufferUtil.shortSize();
  }

  public final short getPacketCount() {
    return packetCount;
  }

  @Override
  public final int encodedLength() {
    int encodedLength = super.encodedLength();

    encodedLength+= SerialBufferUtil.byteSize();
    encodedLength+= SerialBufferUtil.shortSize();

    return encodedLength;
  }

  @Override
  public final void encodeHeader() {
    super.encodeHeader();

    byte[] encodedFlags = SerialBufferUtil.encodeByte(flags);
    byte[] encodedCount = SerialBufferUtil.encodeShort(packetCount);

    // Flag before count, the same order the decode constructor reads them.
    System.arraycopy(encodedFlags, 0, buffer, offset, encodedFlags.length);
    offset+= encodedFlags.length;
    System.arraycopy(encodedCount, 0, buffer, offset, encodedCount.length);
    offset+= encodedCount.length;
  }
}
