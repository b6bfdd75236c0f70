package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.data.hos.VehicleStatus;
import com.briratro.redbull.android.util.SerialBufferUtil;

/**
 * The unit's reply to a VehicleStatusRequest (a bare 7-byte record): after the 9-byte result
 * header, one vehicle reading in the fields of VehicleStatus: ignitionOn bool, vehicleState byte,
 * speed float, ecmOdometer float, derivedOdometer float, latitude float, longitude float,
 * ecmState str, ecmStatus str.
 */
public final class VehicleStatusResponse extends ResultRecord
{
	private VehicleStatus status;

	public VehicleStatusResponse(byte[] data)
	{
		super(data);
		status = new VehicleStatus();
		status.setIgnitionOn(SerialBufferUtil.readBoolean(this.data, offset)); offset += 1;
		status.setVehicleState(SerialBufferUtil.readByte(this.data, offset)); offset += 1;
		status.setSpeed(SerialBufferUtil.readFloat(this.data, offset)); offset += 4;
		status.setEcmOdometer(Float.valueOf(SerialBufferUtil.readFloat(this.data, offset))); offset += 4;
		status.setDerivedOdometer(SerialBufferUtil.readFloat(this.data, offset)); offset += 4;
		status.setLatitude(SerialBufferUtil.readFloat(this.data, offset)); offset += 4;
		status.setLongitude(SerialBufferUtil.readFloat(this.data, offset)); offset += 4;
		short length = SerialBufferUtil.readShort(this.data, offset); offset += 2;
		status.setEcmState(SerialBufferUtil.readString(this.data, offset, length)); offset += length;
		length = SerialBufferUtil.readShort(this.data, offset); offset += 2;
		status.setEcmStatus(SerialBufferUtil.readString(this.data, offset, length)); offset += length;
	}

	public final VehicleStatus getStatus()
	{
		return status;
	}
}
