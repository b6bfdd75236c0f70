/*
 * Parses and writes a reply that holds a variable number of rule entries. Each entry is a one-byte
 * rule id, a length-prefixed label and a one-byte active flag. No entry count is sent: the
 * constructor keeps reading entries until offset reaches the end of data. getSize and writeBytes
 * walk the list in order using the same layout.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.data.hos.RuleEntry;
import com.briratro.redbull.android.util.SerialBufferUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Packet received in response to a Time Zone request, holding a list of entries.
 */
public final class TimeZoneResponse extends ResultRecord
{
	/**
	 * A raw list of RuleEntry objects; getSize and writeBytes cast it to List<RuleEntry> when they
	 * iterate.
	 */
	private List zones;

	public TimeZoneResponse (byte[] data)
	{
		super(data);
		if(version == 0)
		{
			zones = new ArrayList();

			// Entries fill the rest of the buffer
			while(offset < this.data.length)
			{
				// An entry with a label of L bytes takes 4 + L bytes in all. A body with no bytes
				// after the header gives an empty list.
				RuleEntry zone = new RuleEntry();
				
				byte ruleId = SerialBufferUtil.readByte(this.data, offset);
				offset += 1;
				short labelLength = SerialBufferUtil.readShort(this.data, offset);
				offset += 2;
				checkLength(labelLength, this.data, offset);
				String label = SerialBufferUtil.readString(this.data, offset, labelLength);
				offset += labelLength;
				boolean active = SerialBufferUtil.readBoolean(this.data, offset);
				offset += 1;

				zone.setRuleId(ruleId);
				zone.setLabel(label);
				zone.setActive(active);				

				zones.add(zone);
			}
		}
		else
		{
			// Unknown Version
			new IllegalArgumentException("Unknown TimeZone Response Version: " + version);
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
		int size = super.getSize();

		for(RuleEntry zone : (List<RuleEntry>)zones)
		{
			size += SerialBufferUtil.sizeOfByte(); // rule id
			size += SerialBufferUtil.sizeOf(zone.getLabel());
			size += SerialBufferUtil.sizeOfBoolean(); // active
		}

		return size;
	}

	@Override
	public final void writeBytes()
	{
		super.writeBytes();

		for(RuleEntry zone : (List<RuleEntry>)zones)
		{
			// The rule id is narrowed to one byte, matching the single byte the constructor reads;
			// ids outside -128 to 127 wrap.
			byte[] ruleId = SerialBufferUtil.toBytes((byte)zone.getRuleId());
			byte[] label = SerialBufferUtil.toBytes(zone.getLabel());
			byte[] active = SerialBufferUtil.toBytes(zone.isActive());

			System.arraycopy(ruleId, 0, data, offset, ruleId.length);
			offset += ruleId.length;
			System.arraycopy(label, 0, data, offset, label.length);
			offset += label.length;
			System.arraycopy(active, 0, data, offset, active.length);
			offset += active.length;
		}
	}

	public final List getZones()
	{
		return zones;
	}
}
