package com.briratro.redbull.android.serial.packet;

import com.briratro.redbull.android.util.SerialBufferUtil;

/**
 * Common layout: start byte 0x84, type, transfer id presence flag with an optional int id,
 * sequence, and payload length. The body follows, and the last byte is a checksum.
 */
public class TransportPacket {
  // fields of transport packet.
  private PacketType type;
  private short sequence;
  /**
   * Header size depends on whether transferId is null, so it must be set before getHeaderLength is
   * called.
   */
  protected Integer transferId;
  protected short payloadLength;
  protected byte checksum;

  /**
   * buffer and offset are shared with subclasses, which read and write their bodies from offset
   * onward.
   */
  protected byte[] buffer;
  protected int offset;

  public TransportPacket(PacketType type, short sequence, Integer neucallId) {
    this.type = type;
    this.sequence = sequence;
    this.transferId = neucallId;
  }

  public TransportPacket(byte[] buffer) {
    this.buffer = buffer;
    offset = 0;

    // Section 1: decode and check the start byte.

    byte start = SerialBufferUtil.readByte(this.buffer, offset);
    offset+= SerialBufferUtil.byteSize();
    if (start != (byte)0x84)
      throw new IllegalArgumentException(
        "Fail to construct a transport packet due to invalid start byte.");
    // Section 1: end

    // Section 2: decode the packet type.

    type = PacketType.fromCode(SerialBufferUtil.readByte(this.buffer, offset));
    offset+= SerialBufferUtil.byteSize();
    // Section 2: end

    // Section 3: decode transferId 

    boolean containsTransferId = SerialBufferUtil.readBoolean(this.buffer, offset);
    // The presence flag takes exactly one byte.
    offset++;
    if (containsTransferId) {
     this.transferId = SerialBufferUtil.readInt(this.buffer, offset);
      offset+= SerialBufferUtil.intSize();
    } else {
      this.transferId = null;
    }

    // Section 3: end

    // Section 4: decode sequence number.

    sequence = SerialBufferUtil.readShort(this.buffer, offset);
    offset+= SerialBufferUtil.shortSize();
    // Section 4: end.

    // Section 5: decode payload length

    payloadLength = SerialBufferUtil.readShort(this.buffer, offset);
    offset+= SerialBufferUtil.shortSize();
    // Section 5: end

    // Section 6: decode checksum byte.

    checksum = this.buffer[this.buffer.length - 1];

    // Section 6: check the checksum.

    byte checksum1 = SerialBufferUtil.computeChecksum(this.buffer,
      getHeaderLength(), this.buffer.length - 1 - 1);
    if (checksum1 != checksum)
      throw new IllegalArgumentException(
        "Failed to constuct the packet due to invalid check sum.");
    // Section 6: end.
  }

  /**
   * The result depends on transferId, so it differs between packets that carry an id and those
   * that don't.
   */
  private int getHeaderLength() {
    int length = 0;

    // start byte.
    length+= SerialBufferUtil.byteSize();
    // packet type; an unknown type fails here.
    type.getCode();
    length+= SerialBufferUtil.byteSize();
    // transferId, together with its presence flag.
    length+= SerialBufferUtil.transferIdSize(transferId);
    // sequence number.
    length+= SerialBufferUtil.shortSize();
    // payload length.
    length+= SerialBufferUtil.shortSize();

    return length;
  }

  /**
   * The extra 1 is the trailing checksum byte. Subclasses add their body sizes to this.
   */
  public int encodedLength() {
    return getHeaderLength() + 1; 
  }

  /**
   * Resets offset so that subclass encoders can append directly after the header.
   */
  public void encodeHeader() {
    offset = 0;

    // encode start byte.
    buffer[offset] = (byte)0x84;
    offset++;

    // encode packet type.
    buffer[offset] = type.getCode();
    offset++;

    // encode transferId.
    byte[] encodedTransferId = SerialBufferUtil.encodeTransferId(this.transferId);
    System.arraycopy(encodedTransferId, 0, buffer, offset, encodedTransferId.length);
    offset+= encodedTransferId.length;

    // encode sequence number.
    byte[] encodedSequence = SerialBufferUtil.encodeShort(sequence);
    System.arraycopy(encodedSequence, 0, buffer, offset, encodedSequence.length);
    offset+= encodedSequence.length;
    
    // encode payload length.
    byte[] encodedPayloadLength = SerialBufferUtil.encodeShort(payloadLength);
    System.arraycopy(encodedPayloadLength, 0, buffer, offset, encodedPayloadLength.length);
    offset+= encodedPayloadLength.length;
  }

  /**return the type of the packet.*/
  public final PacketType getType() {
    return type;
  }

  /**return the sequence of current packet.*/
  public final short getSequence() {
    return sequence;
  }

  // fun: return a byte array, which is the encoding of the packet;
  //      it is built on the first call and reused afterwards.
  public final byte[] toBytes() {
    if (this.buffer != null)
      return buffer;

    // step1. calculate the encoded length, plus a byte for check sum.
    int encodedLength = encodedLength();
    this.buffer = new byte[encodedLength];

    // The payload length excludes both the header and the checksum byte. It must be set before
    // encodeHeader writes it.
    payloadLength = (short)((encodedLength - getHeaderLength()) - 1);
    // step2. encode the entire packet's header and body.
    encodeHeader();

    // step3: fill the check sum field, whose value is computed on the encoded
    //        data.
    byte checksum = SerialBufferUtil.computeChecksum(this.buffer,
      getHeaderLength(), this.buffer.length - 1 - 1);
    this.buffer[this.buffer.length - 1] = checksum;

    return this.buffer;
  }
}
