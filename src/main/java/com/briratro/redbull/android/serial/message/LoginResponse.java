/*
 * Decodes and re-encodes a version 0 login result, keeping every field in a DriverDetails held in
 * session. The byte-array constructor lets ResultRecord consume the header and then reads these
 * fields in order: license number, a one-byte auth result, home terminal, a 4-byte employee id,
 * email, phone, a feature-flag block, time zone and a final byte. getSize and writeBytes work only
 * from session and must keep the same field order and widths as the reader. Feature flags travel
 * as a 16-bit bit set on the wire and are held as named 0/1 entries in the session's extra
 * attributes map.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.data.model.DriverDetails;
import com.briratro.redbull.android.util.SerialBufferUtil;

import java.util.HashMap;

public final class LoginResponse extends ResultRecord
{
  /**
   * Holds every decoded field. It is assigned only in the parsing constructor, so getSize and
   * writeBytes depend on that constructor having run.
   */
  private DriverDetails session;

  public final DriverDetails getSession()
  {
    return this.session;
  }

  public LoginResponse(byte[] buffer)
  {
    super(buffer);

    if (version == 0)
    {
      session = new DriverDetails();

      int licenseNumberLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      String licenseNumber = SerialBufferUtil.readString(data, offset, licenseNumberLength);
      offset += licenseNumberLength;
      session.setLicenseNumber(licenseNumber);

      byte authResultCode = SerialBufferUtil.readByte(data, offset);
      offset += 1;
      
      // The auth byte is turned into a license state name: codes 1 to 7 map to the names below,
      // and any other code leaves the state untouched by this constructor.
      if(authResultCode == 1){ 
    	  session.setLicenseState("Success");
      }else if(authResultCode == 2){
    	  session.setLicenseState("InvalidPin");
      }else if(authResultCode == 3){
    	  session.setLicenseState("UnknownLogin");
      }else if(authResultCode == 4){
    	  session.setLicenseState("InvalidHandsetImei");
      }else if(authResultCode == 5){
    	  session.setLicenseState("InvalidRequest");
      }else if(authResultCode == 6){
    	  session.setLicenseState("ErrorOccured");
      }else if(authResultCode == 7){
    	  session.setLicenseState("ClientNotSupported");
      }else{
    	  new IllegalArgumentException("Unknown Auth Status Code : " + authResultCode);
      }
      
      int homeTerminalLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      String homeTerminal = SerialBufferUtil.readString(data, offset, homeTerminalLength);
      offset += homeTerminalLength;
      session.setHomeTerminal(homeTerminal);

      // This 4-byte value is the employee id itself, not a length prefix, so offset moves by 4 and
      // no string follows.
      int employeeIdLength = SerialBufferUtil.readInt(data, offset);
      offset += 4;
      session.setEmployeeId(employeeIdLength);
      
      int emailLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      String email = SerialBufferUtil.readString(data, offset, emailLength);
      offset += emailLength;
      session.updateEmail(email);
      
      int phoneLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      String phone = SerialBufferUtil.readString(data, offset, phoneLength);
      offset += phoneLength;
      session.setPhone(phone);
      

      // A fresh map is installed before the flags are decoded, so the map exists even when no
      // flags are read.
      session.setExtraAttributes(new HashMap());
      
      // The flag block starts with a size byte, and only size 2 is decoded: one 16-bit value is
      // read, then offset advances by 2. For any other size, no flag bytes are read and the map
      // stays empty.
      byte featureFlagsLength = SerialBufferUtil.readByte(buffer, offset);
      offset += 1;
      
      if(featureFlagsLength == 2){
    	  int cont = featureFlagsLength;
    	  short value = SerialBufferUtil.readShort(buffer, offset);
          offset += cont;
          
  		  // Each bit from 0x1 through 0x400 becomes a 1 or 0 entry under its name. For example,
  		  // value 133 (0x85 = 0x80 + 0x4 + 0x1) sets HOURS_OF_SERVICE, DISPATCH and MESSAGING to 1
  		  // and the other eight names to 0.
  		  if((value & 0x1) == 1){
        	  session.getExtraAttributes().put("HOURS_OF_SERVICE", 1);  
          }else{
        	  session.getExtraAttributes().put("HOURS_OF_SERVICE", 0);
          }
          
  		  if((value & 0x2) == 2){
        	  session.getExtraAttributes().put("DRIVER_TIMECARD", 1);  
          }else{
        	  session.getExtraAttributes().put("DRIVER_TIMECARD", 0);
          }
          
  		  if((value & 0x4) == 4){
        	  session.getExtraAttributes().put("DISPATCH", 1);  
          }else{
        	  session.getExtraAttributes().put("DISPATCH", 0);
          }
          
  		  if((value & 0x8) == 8){
        	  session.getExtraAttributes().put("DISPATCH_LITE", 1);  
          }else{
        	  session.getExtraAttributes().put("DISPATCH_LITE", 0);
          }
          
  		  if((value & 0x10) == 16){
        	  session.getExtraAttributes().put("FIND_NEAREST", 1);  
          }else{
        	  session.getExtraAttributes().put("FIND_NEAREST", 0);
          }
          
  		  if((value & 0x20) == 32){
        	  session.getExtraAttributes().put("REQUIRE_DRIVER_ASSIGNMENT", 1);  
          }else{
        	  session.getExtraAttributes().put("REQUIRE_DRIVER_ASSIGNMENT", 0);
          }
          
  		  if((value & 0x40) == 64){
        	  session.getExtraAttributes().put("CREATE_POI", 1);  
          }else{
        	  session.getExtraAttributes().put("CREATE_POI", 0);
          }
          
  		  if((value & 0x80) == 128){
        	  session.getExtraAttributes().put("MESSAGING", 1);  
          }else{
        	  session.getExtraAttributes().put("MESSAGING", 0);
          }
          
  		  if((value & 0x100) == 256){
        	  session.getExtraAttributes().put("SHOW_CO_WORKER_PHONE", 1);  
          }else{
        	  session.getExtraAttributes().put("SHOW_CO_WORKER_PHONE", 0);
          }
          
  		  if((value & 0x200) == 512){
        	  session.getExtraAttributes().put("DRIVER_APP_SIMULATION_MODE", 1);  
          }else{
        	  session.getExtraAttributes().put("DRIVER_APP_SIMULATION_MODE", 0);
          }
          
  		  if((value & 0x400) == 1024){
        	  session.getExtraAttributes().put("DISABLE_HOS_WARNINGS", 1);  
          }else{
        	  session.getExtraAttributes().put("DISABLE_HOS_WARNINGS", 0);
          }
          
      }
      else{
    	  new IllegalArgumentException("Unknown Login Response Feature Map Size: " + featureFlagsLength);
      }
      

      int timeZoneLength = SerialBufferUtil.readShort(data, offset);
      offset += 2;
      String timeZone = SerialBufferUtil.readString(data, offset, timeZoneLength);
      offset += timeZoneLength;
      session.setTimeZone(timeZone);
      
      // The last byte of the record is stored through setVersion, and writeBytes writes it back
      // from getVersion.
      byte typeLength = SerialBufferUtil.readByte(data, offset);
      offset += 1;
      session.setVersion(typeLength);
      
    }
    else
    {
      new IllegalArgumentException("Unknown Login Response Version: " + version);
    }
  }

  @Override
  public final int getSize()
  {
    int size = super.getSize();
    size = size + SerialBufferUtil.stringSize(session.getLicenseNumber());
    // One byte for the auth result code.
    size = size + 1;
    size = size + SerialBufferUtil.stringSize(session.getHomeTerminal());
    size = size + SerialBufferUtil.intSize();
    size = size + SerialBufferUtil.stringSize(session.getEmail());
    size = size + SerialBufferUtil.stringSize(session.getPhone());
    // Three bytes for the feature block: the size byte plus the 16-bit flag value.
    size = size + 3;
    size = size + SerialBufferUtil.stringSize(session.getTimeZone());
    // One byte for the trailing value written from getVersion.
    size = size + 1;
    
    return size;
  }
  
  @Override
  public final void writeBytes()
  {
    // The header is written first and leaves offset at its end, so the fields below follow it.
    super.writeBytes();
    
    byte[] licenseNumberBuffer = SerialBufferUtil.writeString(session.getLicenseNumber());
    // Reverses the decoding table: the license state name picks a code from 1 to 7, and any other
    // name gives 0. getLicenseState must not return null, because equals is called on its result.
    byte[] authResultCodeBuffer = SerialBufferUtil.writeByte((byte) (session.getLicenseState().equals("Success") ? 1
        : session.getLicenseState().equals("InvalidPin") ? 2
        : session.getLicenseState().equals("UnknownLogin") ? 3
        : session.getLicenseState().equals("InvalidHandsetImei") ? 4
        : session.getLicenseState().equals("InvalidRequest") ? 5
        : session.getLicenseState().equals("ErrorOccured") ? 6
        : session.getLicenseState().equals("ClientNotSupported") ? 7 : 0));
    byte[] homeTerminalBuffer = SerialBufferUtil.writeString(session.getHomeTerminal());
    byte[] employeeIdBuffer = SerialBufferUtil.writeInt(session.getEmployeeId());
    byte[] emailBuffer = SerialBufferUtil.writeString(session.getEmail());
    byte[] phoneBuffer = SerialBufferUtil.writeString(session.getPhone());
    
    // Rebuilds the 16-bit flag value from the extra attributes. An entry adds its bit only when
    // its key is one of the eleven names and its Integer value is exactly 1, so a value of 0 or 2
    // adds nothing. Map keys are unique and each name has its own bit, so the additions act as a
    // bitwise OR; for example, {DISPATCH=1, MESSAGING=1, CREATE_POI=0} gives 0x4 + 0x80 = 0x84.
    // Keys must be Strings and values Integers, or the casts throw ClassCastException.
    short featureBits = 0;
    java.util.Set set = session.getExtraAttributes().entrySet();
    java.util.Iterator iterator = set.iterator();
    while(iterator.hasNext()){
      java.util.Map.Entry me = (java.util.Map.Entry)iterator.next();
      
      if(((String) me.getKey()).equals("HOURS_OF_SERVICE") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x1;
      }
      if(((String) me.getKey()).equals("DRIVER_TIMECARD") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x2;
      }
      if(((String) me.getKey()).equals("DISPATCH") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x4;
      }
      if(((String) me.getKey()).equals("DISPATCH_LITE") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x8;
      }
      if(((String) me.getKey()).equals("FIND_NEAREST") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x10;
      }
      if(((String) me.getKey()).equals("REQUIRE_DRIVER_ASSIGNMENT") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x20;
      }
      if(((String) me.getKey()).equals("CREATE_POI") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x40;
      }
      if(((String) me.getKey()).equals("MESSAGING") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x80;
      }
      if(((String) me.getKey()).equals("SHOW_CO_WORKER_PHONE") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x100;
      }
      if(((String) me.getKey()).equals("DRIVER_APP_SIMULATION_MODE") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x200;
      }
      if(((String) me.getKey()).equals("DISABLE_HOS_WARNINGS") && ((Integer) me.getValue()).intValue() == 1){
    	  featureBits += 0x400;
      }
      
    }
    
    // The size byte is fixed at 2 because the reader decodes the flags only when it sees that
    // size.
    byte[] featureFlagsLength = SerialBufferUtil.writeByte((byte)2);
    byte[] featureFlags = SerialBufferUtil.writeShort(featureBits);
    byte[] timeZoneBuffer = SerialBufferUtil.writeString(session.getTimeZone());
    byte[] typeLengthBuffer = SerialBufferUtil.writeByte((byte) session.getVersion());
    
    // Fields are copied in exactly the order the parsing constructor reads them, with offset
    // advanced past each one.
    System.arraycopy(licenseNumberBuffer, 0, data, offset, licenseNumberBuffer.length);
    offset += licenseNumberBuffer.length;
    System.arraycopy(authResultCodeBuffer, 0, data, offset, authResultCodeBuffer.length);
    offset += authResultCodeBuffer.length;
    System.arraycopy(homeTerminalBuffer, 0, data, offset, homeTerminalBuffer.length);
    offset += homeTerminalBuffer.length;
    System.arraycopy(employeeIdBuffer, 0, data, offset, employeeIdBuffer.length);
    offset += employeeIdBuffer.length;
    System.arraycopy(emailBuffer, 0, data, offset, emailBuffer.length);
    offset += emailBuffer.length;
    System.arraycopy(phoneBuffer, 0, data, offset, phoneBuffer.length);
    offset += phoneBuffer.length;
    System.arraycopy(featureFlagsLength, 0, data, offset, featureFlagsLength.length);
    offset += featureFlagsLength.length;
    System.arraycopy(featureFlags, 0, data, offset, featureFlags.length);
    offset += featureFlags.length;
    System.arraycopy(timeZoneBuffer, 0, data, offset, timeZoneBuffer.length);
    offset += timeZoneBuffer.length;
    System.arraycopy(typeLengthBuffer, 0, data, offset, typeLengthBuffer.length);
    offset += typeLengthBuffer.length;
  }
}
