/*
 * Builds and parses a version 0 record holding a 4-byte last change id followed by an 8-byte
 * timestamp. The outgoing constructor stores both values, and the byte-array constructor reads
 * them back after the StringRecord header. getSize and writeBytes count and append them in that
 * same order.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class StatusChangeDownloadRequest extends StringRecord
{
  private int lastChangeId;
  private long timestamp;

  public StatusChangeDownloadRequest(int lastChangeId, long timestamp, String sourceId)
  {
    super(RecordType.StatusChangeDownloadRequest, sourceId);

    version = 0;
    this.lastChangeId = lastChangeId;
    this.timestamp = timestamp;
  }

  public StatusChangeDownloadRequest(byte[] buffer)
  {
    super(buffer);

    if (version == 0)
    {
    	// Offsets advance by the fixed widths 4 and 8, so the timestamp starts right after the id.
    	int int4 = SerialBufferUtil.readInt(data, offset);
        offset += 4;
    	lastChangeId = int4;
    	
    	long long8 = SerialBufferUtil.readLong(data, offset);
        offset += 8;
    	timestamp = long8;
    }
    else
    {
      new IllegalArgumentException("Unknown StatusChange Download Request Version: " + version);
    }
  }
  
  @Override
  public final int getSize()
  {
    int size = super.getSize();
    
    size = size + SerialBufferUtil.intSize();
    size = size + SerialBufferUtil.longSize();
    
    return size;
  }

  @Override
  public final void writeBytes()
  {
    // The header is written first and leaves offset at its end, so the id and timestamp are
    // appended after it.
    super.writeBytes();

    byte[] lastChangeIdBuffer = SerialBufferUtil.writeInt(lastChangeId);
    byte[] timestampBuffer = SerialBufferUtil.writeLong(timestamp);
    
    System.arraycopy(lastChangeIdBuffer, 0, data, offset, lastChangeIdBuffer.length);
    offset += lastChangeIdBuffer.length;
    System.arraycopy(timestampBuffer, 0, data, offset, timestampBuffer.length);
    offset += timestampBuffer.length;
  }
}
