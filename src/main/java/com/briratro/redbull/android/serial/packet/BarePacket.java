/*
 * A transport packet with only the common header and trailing check sum byte.
 */
package com.briratro.redbull.android.serial.packet;

public final class BarePacket extends TransportPacket {
  public BarePacket(PacketType type, short sequence, Integer neucallId) {
    super(type, sequence, neucallId);
  }

  public BarePacket(byte[] buffer) {
    super(buffer);
  }
}
