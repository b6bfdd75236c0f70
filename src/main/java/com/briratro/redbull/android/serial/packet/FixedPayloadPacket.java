/*
 * Holds a whole data buffer in one packet body, with no index or length field. PacketSplitter uses
 * it, with the FixPacket type, when the data is 483 bytes or less.
 */
package com.briratro.redbull.android.serial.packet;

public final class FixedPayloadPacket extends TransportPacket {
  private byte[] payload;

  public FixedPayloadPacket(PacketType type, short sequence,
    byte[] payload, Integer neucallId) {
    super(type, sequence, neucallId);

    this.payload = payload;
  }

  public FixedPayloadPacket(byte[] buffer) {
    super(buffer);

    // the payload runs up to the trailing check sum byte.
    if (this.buffer.length - 1 - offset < 0)
      throw new IllegalArgumentException(
        "Fail to construct a fixed payload packet due to invalid packet length.");
    // The payload size comes from the buffer size: everything between the header and the last
    // byte. For example, a 20-byte buffer with offset 10 after the header gives 20 - 1 - 10 = 9
    // payload bytes.
    payload = new byte[this.buffer.length - 1 - offset];
    System.arraycopy(this.buffer, offset, payload, 0, payload.length);
    offset+= payload.length;
  }

  /**return the payload.*/
  public final byte[] getPayload() {
    return payload;
  }

  @Override
  public final int encodedLength() {
    return (super.encodedLength() + payload.length);
  }

  @Override
  public final void encodeHeader() {
    super.encodeHeader();

    System.arraycopy(payload, 0, buffer, offset, payload.length);
    offset+= payload.length;
  }
}
