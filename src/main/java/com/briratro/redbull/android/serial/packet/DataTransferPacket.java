package com.briratro.redbull.android.serial.packet;

import com.briratro.redbull.android.util.SerialBufferUtil;

/**
 * Wire body after the base header: index, length, flags, then data. Decoding and encoding must
 * keep this order, and encodedLength must count the same fields.
 */
public final class DataTransferPacket extends TransportPacket {
  /**index: index of DataTransferPacket, which is the sequence index within the entire
              transfer. The index starts from 0 to the number of packets sent. The last
              packet index will be (total-count-of-packets -1).
    length: length of the data being sent in current packet.
    flag: no flags for now.
    the fixed length of DataTransferPacket is '5', that is, index + length + flag.*/
  private short  index;
  private short  length;
  private byte   flags;
  private byte[] data;

  public DataTransferPacket(PacketType type, short sequence,
    short index, short length,
    byte[] data, Integer neucallId) {
    super(type, sequence, neucallId);

    this.index = index;
    this.length = length;
    flags = 0;
    this.data = data;
  }

  /**
   * The base constructor leaves offset just past the common header, so decoding continues from
   * there.
   */
  public DataTransferPacket(byte[] buffer) {
    super(buffer);

    // decode index.
    index = SerialBufferUtil.readShort(this.buffer, offset);
    offset+= SerialBufferUtil.shortSize(); 

    // decode length.
    length = SerialBufferUtil.readShort(this.buffer, offset);
    offset+= SerialBufferUtil.shortSize(); 

    // decode flags.
    flags = SerialBufferUtil.readByte(this.buffer, offset);
    offset+= SerialBufferUtil.byteSize();

    // decode data; it runs at most up to the trailing check sum byte.
    if (length < 0 || length > this.buffer.length - 1 - offset)
      throw new IllegalArgumentException(
        "Fail to construct a data transfer packet due to invalid data length.");
    data = new byte[length];
    System.arraycopy(this.buffer, offset, data, 0, length);
    offset+= data.length;
  }

  /**return the index of the packet within the transfer.*/
  public final short getIndex() {
    return index;
  }

  // fun: return the data buffer.
  public final byte[] getData() {
    return data;
  }

  /**
   * Must agree with encodeHeader byte for byte, because toBytes sizes the buffer from this value.
   */
  @Override
  public final int encodedLength() {
    int encodedLength = super.encodedLength();

    encodedLength+= SerialBufferUtil.shortSize();
    encodedLength+= SerialBufferUtil.shortSize();
    encodedLength+= SerialBufferUtil.byteSize();
    encodedLength+= data.length;

    return encodedLength;
  }

  /**
   * super.encodeHeader must run first so that offset points past the common header.
   */
  @Override
  public final void encodeHeader() {
    super.encodeHeader();

    // step1: encode index, length and flag.
    byte[] encodedIndex = SerialBufferUtil.encodeShort(index);
    byte[] encodedLength = SerialBufferUtil.encodeShort(length);
    byte[] encodedFlags = SerialBufferUtil.encodeByte(flags);
    System.arraycopy(encodedIndex,  0, buffer, offset, encodedIndex.length);
    offset+= encodedIndex.length;
    System.arraycopy(encodedLength, 0, buffer, offset, encodedLength.length);
    offset+= encodedLength.length;
    System.arraycopy(encodedFlags,  0, buffer, offset, encodedFlags.length);
    offset+= encodedFlags.length;
    // step1: end.

    // step2: encode the data.
    System.arraycopy(data, 0, buffer, offset, data.length);
    offset+= data.length;
    // step2: end.
  }
}
