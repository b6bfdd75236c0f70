package com.briratro.redbull.android.serial.message;

/**
 * Packet requesting the Time Zone.
 * This appears as a StringRecord because it carries a string payload.
 */
public final class TimeZoneRequest extends StringRecord
{
	/**
	 * Version 0. The class adds no fields beyond the driver id carried by the superclass.
	 */
	public TimeZoneRequest(final String driverId)
	{
		super(RecordType.TimeZoneRequest, driverId);
		version = 0;
	}

	public TimeZoneRequest(byte[] data)
	{
		super(data);
	}
}
