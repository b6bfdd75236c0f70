/*
 * Gives each packet kind the one-byte type code written right after the start byte of every
 * packet.
 */
package com.briratro.redbull.android.serial.packet;

public enum PacketType {
  StartPacket((byte)0x40),
  DataPacket((byte)0x41),
  EndPakcet((byte)0x42),
  StartReceiptPacket((byte)0x43),
  DataReceiptPacket((byte)0x44),
  EndReceiptPacket((byte)0x45),
  FixPacket((byte)0x46),
  FixReceiptPacket((byte)0x47);

  /**
   * The code written on the wire; fromCode must list the same values.
   */
  private byte code;
  private PacketType(byte code) {
    this.code = code;
  }

  /**
   * Turns a decoded type byte back into its constant. Any byte outside 0x40 to 0x47 falls through
   * and returns null, so decoding such a packet fails later, when the header length reads the
   * type's code.
   */
  public static PacketType fromCode(byte code) {
    PacketType type = null;

    switch (code) {
    case 0x40:
      type = StartPacket;
      break;
    case 0x41:
      type = DataPacket;
      break;
    case 0x42:
      type = EndPakcet;
      break;
    case 0x43:
      type = StartReceiptPacket;
      break;
    case 0x44:
      type = DataReceiptPacket;
      break;
    case 0x45:
      type = EndReceiptPacket;
      break;
    case 0x46:
      type = FixPacket;
      break;
    case 0x47:
      type = FixReceiptPacket;
      break;
    }

    return type;
  }

  public final byte getCode() {
    return code;
  }
}
