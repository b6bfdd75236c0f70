/*
 * Builds and parses a version 0 login record. The outgoing constructor fills in the user name,
 * company code, device id and handset IMEI, and sets mode to 1. The byte-array constructor lets
 * the superclass consume the header, then reads the same fields back from data starting at offset.
 * getSize and writeBytes must list the fields in the order the parser reads them: user name,
 * company code, device id, one mode byte, handset IMEI.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class LoginRequest extends StringRecord
{
  private String handsetImei;
  private int mode;
  private String userName;
  private String companyCode;
  private String deviceId;

  public LoginRequest(java.lang.String userName, java.lang.String companyCode, java.lang.String deviceId, java.lang.String handsetImei, String sourceId)
  {
    super(RecordType.LoginRequest, sourceId);

    // Version 0 is the only layout the parsing constructor decodes, so outgoing requests are
    // stamped with it.
    version = 0;

    this.userName = userName;
    this.companyCode = companyCode;

    this.deviceId = deviceId;

    // requests are always sent with mode 1
    this.mode = 1;

    this.handsetImei = handsetImei;
  }

  public LoginRequest(byte[] buffer)
  {
    super(buffer);

    // Each string is read as a 2-byte length followed by that many bytes, and offset moves past
    // both so the next field starts right after it; reordering these reads would misplace every
    // later field.
    if (version == 0)
    {
      int shortLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      userName = SerialBufferUtil.readString(data, offset, shortLength);
      offset += shortLength;
      shortLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      companyCode = SerialBufferUtil.readString(data, offset, shortLength);
      offset += shortLength;
      shortLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      deviceId = SerialBufferUtil.readString(data, offset, shortLength);
      offset += shortLength;
      
        // Mode travels as a single signed byte, so a written mode of 200 reads back as -56, while
        // the constructor's value of 1 round-trips unchanged.
        byte intLength = SerialBufferUtil.readByte(data, offset);
        offset += 1;
        mode = intLength;
        
      shortLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      handsetImei = SerialBufferUtil.readString(data, offset, shortLength);
      offset += shortLength;
    }
    else
    {
      new IllegalArgumentException("Unknown Login Request Version: " + version);
    }
  }
  
  @Override
  public final int getSize()
  {
    
    int size = super.getSize();
    
    size = size + SerialBufferUtil.stringSize(userName);
    size = size + SerialBufferUtil.stringSize(companyCode);
    size = size + SerialBufferUtil.stringSize(deviceId);
    // One byte for mode, matching the single byte that writeBytes emits and the parser reads.
    size = size + SerialBufferUtil.byteSize();
    size = size + SerialBufferUtil.stringSize(handsetImei);
    
    return size;
  }
  
  @Override
  public final void writeBytes()
  {
    // The superclass writes the header first and leaves offset at its end, so the fields below are
    // appended after the header rather than over it.
    super.writeBytes();
    
    byte[] userNameBuffer = SerialBufferUtil.writeString(userName);
    byte[] companyCodeBuffer = SerialBufferUtil.writeString(companyCode);
    byte[] deviceIdBuffer = SerialBufferUtil.writeString(deviceId);
    // The cast keeps only the low 8 bits of mode; for example, 300 becomes 44.
    byte[] modeBuffer = SerialBufferUtil.writeByte((byte) mode);
    byte[] handsetImeiBuffer = SerialBufferUtil.writeString(handsetImei);
    
    System.arraycopy(userNameBuffer, 0, data, offset, userNameBuffer.length); 
    offset += userNameBuffer.length;
    System.arraycopy(companyCodeBuffer, 0, data, offset, companyCodeBuffer.length); 
    offset += companyCodeBuffer.length;
    System.arraycopy(deviceIdBuffer, 0, data, offset, deviceIdBuffer.length); 
    offset += deviceIdBuffer.length;
    System.arraycopy(modeBuffer, 0, data, offset, modeBuffer.length); 
    offset += modeBuffer.length;
    System.arraycopy(handsetImeiBuffer, 0, data, offset, handsetImeiBuffer.length); 
    offset += handsetImeiBuffer.length;
  }
}
