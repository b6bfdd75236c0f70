/*
 * Carries two shorts after the common header, a total size and then a packet count. The decode
 * constructor reads them from the offset TransportPacket leaves after the header, and encodeHeader
 * writes them after the base header in the same order. encodedLength adds room for both shorts, so
 * the buffer toBytes allocates fits exactly.
 */
package com.briratro.redbull.android.serial.packet;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class SizeInfoPacket extends TransportPacket {
  private short totalSize;
  private short packetCount;

  public SizeInfoPacket(PacketType type, short sequence, 
    short totalSize, short packetCount, Integer neucallId) {
    super(type, sequence, neucallId);
    this.totalSize = totalSize;
    this.packetCount = packetCount;
  }

  public SizeInfoPacket(byte[] buffer) {
    super(buffer);

    // step1. decode the total size.
    totalSize = SerialBufferUtil.readShort(this.buffer, offset);
    offset+= SerialBufferUtil.shortSize();

    // step2. decode the total count.
    packetCount = SerialBufferUtil.readShort(this.buffer, offset);
    offset+= SerialBufferUtil.shortSize();
  }

  public final short getTotalSize() {
    return totalSize;
  }

  public final short getPacketCount() {
    return packetCount;
  }

  @Override
  public final int encodedLength() {
    int encodedLength = super.encodedLength();

    // One short each for totalSize and packetCount. This total must equal what encodeHeader
    // writes, or the check sum would not land in the last byte of toBytes' buffer.
    encodedLength+= SerialBufferUtil.shortSize();
    encodedLength+= SerialBufferUtil.shortSize();
    return encodedLength;
  }

  @Override
  public final void encodeHeader() {
    super.encodeHeader();

    // step1: encode the total size.
    byte[] encodedSize = SerialBufferUtil.encodeShort(totalSize);
    // step2: encode the total count.
    byte[] encodedCount= SerialBufferUtil.encodeShort(packetCount);

    // Size goes before count, matching the decode constructor. Swapping either side would silently
    // exchange the two values.
    System.arraycopy(encodedSize, 0, buffer, offset, encodedSize.length);
    offset+= encodedSize.length;
    System.arraycopy(encodedCount, 0, buffer, offset, encodedCount.length);
    offset+= encodedCount.length;
  }
}
