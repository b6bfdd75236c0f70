package com.briratro.redbull.android.serial.packet;

import com.briratro.redbull.android.util.SerialBufferUtil;

import common.io.buffer.util.Checksum;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a buffer into packets and joins them back. Buffers up to 483 bytes travel as a single
 * fixed payload packet. Longer ones become one start packet, then data packets of up to 483 bytes
 * each, then one end packet.
 */
public final class PacketSplitter {

  // fun: create a data packet.
  // param dataBuffer, the raw data buffer.
  // param sequence, the value of sequence.
  // param index, the value of index.
  private static TransportPacket createDataPacket(short sequence,
    short index, short dataLength, byte[] dataBuffer, Integer transId) {

    return new DataTransferPacket(PacketType.DataPacket,
      sequence, index, dataLength, dataBuffer, transId);
  }

  // fun: split a raw data buffer into a set of transport packet, that start and end by a
  //      start and end packet respectively.
  // param data, the raw data buffer.
  // param startSeq, the sequence of the first packet; the following packets continue from it.
  // param transId, the transfer ID encoded into each packet, or null for none.
  public static List split(byte[] data, short startSeq, Integer transId) {
    List packets = null;

    if (data == null || data.length == 0)
      throw new IllegalArgumentException("Byte Array is Null or Empty.");

    packets = new ArrayList();
    // Exactly 483 bytes still takes the single packet path.
    if (data.length <= 483) {
      // the data buffer fits in one packet, so use a fixed payload packet.
      TransportPacket newPacket = new FixedPayloadPacket(PacketType.FixPacket, startSeq, data, transId);
      packets.add(newPacket);
    } else {
      // Sequence numbering: the start packet uses startSeq, the data packets use startSeq+1 to
      // startSeq+n, and the end packet uses startSeq+n+1. For example, 1000 bytes with startSeq 10
      // gives data packets of 483, 483 and 34 bytes, with sequences 11 to 13 and indexes 0 to 2,
      // and an end packet with sequence 14.
      int temp = 0;
      // The CRC covers the whole buffer and is carried by the end packet.
      int crc = SerialBufferUtil.computeCrc(data);
      List dataPackets = new ArrayList();
      int sequenceId = startSeq;

      // assemble the data packets.
      for (int pos = 0, index = 0; pos < data.length; index++) {
        // When the data is an exact multiple of 483 bytes, only the full branch runs and no empty
        // tail packet is made.
        if ((data.length - pos) < 483) {
          // not full data packet.
          temp = data.length - pos;
          byte[] droppedBuffer = new byte[temp];
          System.arraycopy(data, pos, droppedBuffer, 0, temp); 
          dataPackets.add(createDataPacket((short)(++sequenceId), 
            (short)index, (short)droppedBuffer.length, droppedBuffer, transId));
          pos+= temp;
        } else {
          // full data packet.
          temp = 483;
          byte[] droppedBuffer = new byte[temp];
          System.arraycopy(data, pos, droppedBuffer, 0, temp); 
          dataPackets.add(createDataPacket((short)(++sequenceId),
            (short)index, (short)droppedBuffer.length, droppedBuffer, transId));
          pos+= temp;
        }
      }

      // assemble the start packet.
      StartTransferPacket startPacket = new StartTransferPacket(PacketType.StartPacket,
        startSeq, (short)dataPackets.size(), transId);
      packets.add(startPacket);
      packets.addAll(dataPackets);

      // assemble the end packet.
      EndTransferPacket endPacket = new EndTransferPacket(PacketType.EndPakcet,
        (short)(++sequenceId), crc, transId);
      packets.add(endPacket);
    }

    return packets;
  }

  // fun: reassemble the raw data buffer from a list packets.
  // param packets, the packets.
  public static byte[] reassemble(List packets) {
    // step1: check the data validation.
    if (packets == null)
      throw new IllegalArgumentException("Packets is null.");
    else if (packets.size() < 3)
      throw new IllegalArgumentException("Packets Size is Less than 3");
    if (((StartTransferPacket)packets.get(0))
        .getPacketCount() != packets.size() - 2)
      throw new IllegalArgumentException("Packets Size is wrong");

    Checksum crc = new Checksum(0);
    for (int i = 1; i < packets.size() - 1; i++) {
      DataTransferPacket dataPacket = (DataTransferPacket)packets.get(i);

      byte[] data = dataPacket.getData();
      // Indexes are 0-based, so the packet at list position i must carry index i-1.
      if ((dataPacket.getIndex() + 1) != i) {
        throw new IllegalArgumentException(
          "Packets are not in the expected sequence");
      }

      crc.update(data, 0, data.length);
    }

    EndTransferPacket endPacket = (EndTransferPacket)packets.get(packets.size() - 1);
    if (endPacket.getChecksum() != SerialBufferUtil.computeCrc(crc.digest()))
      throw new IllegalArgumentException("Packets has invalid data.");

    return crc.digest();
  }
}
