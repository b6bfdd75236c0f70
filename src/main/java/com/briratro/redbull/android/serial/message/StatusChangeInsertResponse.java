/*
 * Reads and writes the body of the reply to a status change insert. After the parent result header
 * come a length-prefixed driver name, a 4-byte driver number, an 8-byte login time and a
 * length-prefixed license. These fill a DriverDetail that getDriverDetail returns. The
 * constructor, getSize and writeBytes handle these four fields in the same order, sharing the
 * inherited offset.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.data.hos.DriverDetail;
import com.briratro.redbull.android.util.SerialBufferUtil;

/**
 * Packet received in response to a status change insert request.
 */
public final class StatusChangeInsertResponse extends ResultRecord
{
	private DriverDetail driverDetail;

	public StatusChangeInsertResponse(byte[] data)
	{
		super(data);
		if(version == 0)
		{
			driverDetail = new DriverDetail();

			// Each string is a two-byte length followed by its bytes. checkLength rejects a
			// negative length, or one that runs past the end of data, before the read takes place.
			short nameLength = SerialBufferUtil.readShort(this.data, offset);
			offset += 2;
			checkLength(nameLength, this.data, offset);
			String driverName = SerialBufferUtil.readString(this.data, offset, nameLength);
			offset += nameLength;
			driverDetail.setDriverName(driverName);
			int driverNumber = SerialBufferUtil.readInt(this.data, offset);
			offset += 4;
			driverDetail.setDriverNumber(driverNumber);
			long loginTime = SerialBufferUtil.readLong(this.data, offset);
			offset += 8;
			driverDetail.setLoginTime(loginTime);
			short licenseLength = SerialBufferUtil.readShort(this.data, offset);
			offset += 2;
			checkLength(licenseLength, this.data, offset);
			String license = SerialBufferUtil.readString(this.data, offset, licenseLength);
			offset += licenseLength;
			driverDetail.setLicense(license);
		}
		else
		{
			// Unknown Version
			new IllegalArgumentException("Unknown StatusChange Insert Response Version: " + version);
		}
	}

	private static void checkLength(short length, byte[] buffer, int position)
	{
		if(length < 0 || length > buffer.length - position)
		{
			throw new IllegalArgumentException("Invalid string length: " + length);
		}
	}

	@Override
	public final int getSize()
	{
		// Adds the four body fields to the parent's size. The total must agree with writeBytes
		// field for field.
		int size = super.getSize();

		size += SerialBufferUtil.sizeOf(driverDetail.getDriverName());
		size += SerialBufferUtil.sizeOfInt(); // driver number
		size += SerialBufferUtil.sizeOfLong(); // login time
		size += SerialBufferUtil.sizeOf(driverDetail.getLicense());

		return size;
	}

	@Override
	public final void writeBytes()
	{
		// Fields are appended after the parent's output, in the order the constructor reads them.
		super.writeBytes();

		byte[] driverName = SerialBufferUtil.toBytes(driverDetail.getDriverName());
		byte[] driverNumber = SerialBufferUtil.toBytes(driverDetail.getDriverNumber());
		byte[] loginTime = SerialBufferUtil.toBytes(driverDetail.getLoginTime());
		byte[] license = SerialBufferUtil.toBytes(driverDetail.getLicense());

		System.arraycopy(driverName, 0, data, offset, driverName.length);
		offset += driverName.length;
		System.arraycopy(driverNumber, 0, data, offset, driverNumber.length);
		offset += driverNumber.length;
		System.arraycopy(loginTime, 0, data, offset, loginTime.length);
		offset += loginTime.length;
		System.arraycopy(license, 0, data, offset, license.length);
		offset += license.length;
	}

	/**
	 * Returns the same object the constructor filled, not a copy.
	 */
	public final DriverDetail getDriverDetail()
	{
		return driverDetail;
	}
}
