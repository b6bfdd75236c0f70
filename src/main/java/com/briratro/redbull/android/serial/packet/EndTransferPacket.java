/*
 * Carries one int after the common header: the check sum over a whole split transfer.
 * PacketSplitter puts one last in each multi-packet transfer, holding the CRC of the full data,
 * and reassemble compares it with the CRC of the joined data packets.
 */
package com.briratro.redbull.android.serial.packet;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class EndTransferPacket extends TransportPacket {
  // check sum2, which is the check sum for the entire data.
  private int checksum2;

  public EndTransferPacket(PacketType type, short sequence,
    int checksum2, Integer neucallId) {
    super(type, sequence, neucallId);

    this.checksum2 = checksum2;
  }

  /**
   * The base constructor leaves offset just past the common header, so the check sum is read from
   * there.
   */
  public EndTransferPacket(byte[] buffer) {
    super(buffer);

    // decode checksum.
    checksum2 = SerialBufferUtil.readInt(this.buffer, offset);
    offset+= SerialBufferUtil.intSize();
  }

  public final int getChecksum() {
    return checksum2;
  }

  @Override
  public final int encodedLength() {
    int encodedLength = super.encodedLength();

    // Room for the int check sum; toBytes sizes its buffer from this total, so it must match what
    // encodeHeader writes.
    encodedLength+= SerialBufferUtil.intSize();

    return encodedLength;
  }

  @Override
  public final void encodeHeader() {
    super.encodeHeader();

    // encode checksum.
    byte encodedChecksum[] = SerialBufferUtil.encodeInt(checksum2);
    System.arraycopy(encodedChecksum, 0, buffer, offset, encodedChecksum.length);
    offset+= encodedChecksum.length;
  }
}
