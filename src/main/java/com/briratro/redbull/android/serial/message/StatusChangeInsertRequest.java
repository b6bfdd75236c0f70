/*
 * Converts one status change record to and from the binary body that follows the parent string
 * record's header and driver id payload. The byte constructor reads every field in a fixed order,
 * advancing the shared inherited offset after each read, and only then copies the values into a
 * new StatusRecord. getSize and writeBytes walk the same fields in the same order: one totals
 * their encoded sizes, the other copies each encoded field into data at offset. Strings carry a
 * two-byte length prefix checked by checkLength, and optional values are preceded by a one-byte
 * presence flag. Adding, removing or reordering a field means changing all three in step.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.data.hos.StatusRecord;
import com.briratro.redbull.android.util.SerialBufferUtil;
import java.util.Calendar;

/**
 * Packet carrying a status change to be inserted.
 * This appears as a StringRecord because it also carries a string payload.
 */
public final class StatusChangeInsertRequest extends StringRecord
{
	/**
	 * The record that getSize measures and writeBytes encodes. The first constructor sets it from
	 * the caller; the second builds it from the bytes, and only when version is 0.
	 */
	private StatusRecord statusChange;

	/**
	 * Builds an outgoing request. driverId becomes the parent record's string payload, and the
	 * record's own driver id is encoded again inside the body. The record is kept by reference, so
	 * any change made to it before writeBytes runs shows up in the output.
	 */
	public StatusChangeInsertRequest(StatusRecord statusChange, final String driverId)
	{
		super(RecordType.StatusChangeInsertRequest,  driverId);
		// Version 0 is the only layout the byte constructor parses, so outgoing requests are
		// tagged with it.
		version = 0;
		this.statusChange = statusChange;
	}

	/**
	 * Parses a received request. Reading resumes at the offset left by super(data). Each read must
	 * be followed by advancing offset by exactly the bytes it consumed; if one advance is wrong,
	 * every later field is read from the wrong position.
	 */
	public StatusChangeInsertRequest(byte[] data)
	{
		super(data);
		if(version == 0)
		{
			statusChange = new StatusRecord();
			// This is the StatusRecord's own record type, stored separately from the parent's
			// message type tag.
			int newRecordType = SerialBufferUtil.readInt(this.data, offset); offset += 4; 
			// Strings are a two-byte length followed by that many bytes. The length is checked
			// before the read, so a corrupt prefix fails with IllegalArgumentException rather than
			// reading past the buffer.
			short driverIdLength = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			checkLength(driverIdLength, this.data, offset);
			String newDriverId = SerialBufferUtil.readString(this.data, offset, driverIdLength); offset += driverIdLength; 
			// Each calendar advances offset by 4. sizeOfCalendar and toBytes(Calendar) must
			// therefore produce exactly 4 bytes, or the two sides fall out of step.
			Calendar newStatusTime = SerialBufferUtil.readCalendar(this.data, offset); offset += 4; 
			Calendar newEndTime = SerialBufferUtil.readCalendar(this.data, offset); offset += 4; 
			int newStatusCode = SerialBufferUtil.readInt(this.data, offset); offset += 4; 
			boolean newFlagged = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			short locationLength = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			checkLength(locationLength, this.data, offset);
			String newLocation = SerialBufferUtil.readString(this.data, offset, locationLength); offset += locationLength;
			short endLocationLength = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			checkLength(endLocationLength, this.data, offset);
			String newEndLocation = SerialBufferUtil.readString(this.data, offset, endLocationLength); offset += endLocationLength;
			// Optional value: a one-byte flag, followed by a 4-byte float only when the flag is
			// set. When the flag is clear, latitude is left at 0, so an absent coordinate and a
			// real 0 read back the same way; longitude below works the same.
			boolean hasLatitude = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			float newLatitude = 0;
			if(hasLatitude)
			{
				newLatitude = SerialBufferUtil.readFloat(this.data, offset); offset += 4;
			}
			boolean hasLongitude = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			float newLongitude = 0;
			if(hasLongitude)
			{
				newLongitude = SerialBufferUtil.readFloat(this.data, offset); offset += 4;
			}
			short vehicleIdLength = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			checkLength(vehicleIdLength, this.data, offset);
			String newVehicleId = SerialBufferUtil.readString(this.data, offset, vehicleIdLength); offset += vehicleIdLength;
			// Accuracy has no presence flag and always takes 4 bytes.
			float newAccuracy = SerialBufferUtil.readFloat(this.data, offset); offset += 4;
			short driverNameLength = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			checkLength(driverNameLength, this.data, offset);
			String newDriverName = SerialBufferUtil.readString(this.data, offset, driverNameLength); offset += driverNameLength;
			boolean newDefectFound = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			short trailerLength = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			checkLength(trailerLength, this.data, offset);
			String newTrailer = SerialBufferUtil.readString(this.data, offset, trailerLength); offset += trailerLength;
		
			// Unlike the float and int optionals, the key stays null when its flag is clear, so a
			// missing key differs from 0. When present it takes 8 bytes; the rule set id that
			// follows works the same way with 4 bytes.
			boolean hasDbKey = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			Long newDbKey = null;
			if(hasDbKey)
			{
				newDbKey = SerialBufferUtil.readLong(this.data, offset); offset += 8;
			}
			boolean hasRuleSetId = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			Integer newRuleSetId = null;
			if(hasRuleSetId)
			{
				newRuleSetId = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			}
			short noteLength = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			checkLength(noteLength, this.data, offset);
			String newNote = SerialBufferUtil.readString(this.data, offset, noteLength); offset += noteLength;
			// Break time used has no flag and always takes 4 bytes, unlike the six time values
			// that follow.
			int newBreakTimeUsed = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			// The next six values share one pattern: a flag byte, then a 4-byte int only when the
			// flag is set, otherwise 0. Example: all six absent take 6 bytes, all six present take
			// 30.
			boolean hasDriveTimeUsed = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			int newDriveTimeUsed = 0;
			if(hasDriveTimeUsed)
			{
				newDriveTimeUsed = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			}
			boolean hasDriveTimeRemaining = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			int newDriveTimeRemaining = 0;
			if(hasDriveTimeRemaining)
			{
				newDriveTimeRemaining = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			}
			boolean hasDutyTimeUsed = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			int newDutyTimeUsed = 0;
			if(hasDutyTimeUsed)
			{
				newDutyTimeUsed = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			}
			boolean hasCycleRemaining = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			int newCycleRemaining = 0;
			if(hasCycleRemaining)
			{
				newCycleRemaining = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			}
			boolean hasCycleDutyUsed = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			int newCycleDutyUsed = 0;
			if(hasCycleDutyUsed)
			{
				newCycleDutyUsed = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			}
			boolean hasDrivingLimit = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			int newDrivingLimit = 0;
			if(hasDrivingLimit)
			{
				newDrivingLimit = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			}
			// These are fixed-width and have no flags: duty and cycle limits take 2 bytes each,
			// rest break minutes 1 byte.
			short newDutyLimit = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			short newCycleLimit = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			byte newRestBreakMinutes = SerialBufferUtil.readByte(this.data, offset); offset += 1;
			boolean hasEventCount = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			Integer newEventCount = null;
			if(hasEventCount)
			{
				newEventCount = SerialBufferUtil.readInt(this.data, offset); offset += 4;
			}
			byte newRestTime = SerialBufferUtil.readByte(this.data, offset); offset += 1;
			// The marker advances offset by only 1 after readChar, so it is a single byte on the
			// wire, not a two-byte Java char. It stays null when its flag is clear.
			boolean hasMarker = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			Character newMarker = null;
			if(hasMarker)
			{
				newMarker = SerialBufferUtil.readChar(this.data, offset); offset += 1;
			}
			short labelLength = SerialBufferUtil.readShort(this.data, offset); offset += 2;
			checkLength(labelLength, this.data, offset);
			String newLabel = SerialBufferUtil.readString(this.data, offset, labelLength); offset += labelLength;
			byte newAutomated = SerialBufferUtil.readByte(this.data, offset); offset += 1;
			boolean hasAverageSpeed = SerialBufferUtil.readBoolean(this.data, offset); offset += 1;
			Float newAverageSpeed = null;
			if(hasAverageSpeed)
			{
				newAverageSpeed = SerialBufferUtil.readFloat(this.data, offset); offset += 4;
			}
			// This is the last field. Nothing compares the final offset with data.length, so any
			// trailing bytes are ignored.
			byte newWaitingTime = SerialBufferUtil.readByte(this.data, offset); offset += 1;

			// All values are held in locals and applied here together. If any read or length check
			// throws, the constructor fails before any setter runs.
			statusChange.setRecordType(newRecordType);
			statusChange.setDriverId(newDriverId);
			statusChange.setStatusTime(newStatusTime);
			statusChange.setEndTime(newEndTime);
			statusChange.setStatusCode(newStatusCode);
			statusChange.setFlagged(newFlagged);
			statusChange.setLocation(newLocation);
			statusChange.setEndLocation(newEndLocation);
			statusChange.setLatitude(newLatitude);
			statusChange.setLongitude(newLongitude);
			statusChange.setVehicleId(newVehicleId);
			statusChange.setAccuracy(newAccuracy);
			statusChange.setDriverName(newDriverName);
			statusChange.setDefectFound(newDefectFound);
			statusChange.setTrailer(newTrailer);
			statusChange.setDbKey(newDbKey);
			statusChange.setRuleSetId(newRuleSetId);
			statusChange.setNote(newNote);
			statusChange.setBreakTimeUsed(newBreakTimeUsed);
			statusChange.setDriveTimeUsed(newDriveTimeUsed);
			statusChange.setDriveTimeRemaining(newDriveTimeRemaining);
			statusChange.setDutyTimeUsed(newDutyTimeUsed);
			statusChange.setCycleRemaining(newCycleRemaining);
			statusChange.setCycleDutyUsed(newCycleDutyUsed);
			statusChange.setDrivingLimit(newDrivingLimit);
			statusChange.setDutyLimit(newDutyLimit);
			statusChange.setCycleLimit(newCycleLimit);
			statusChange.setRestBreakMinutes(newRestBreakMinutes);
			statusChange.setEventCount(newEventCount);
			statusChange.setRestTime(newRestTime);
			statusChange.setMarker(newMarker);
			statusChange.setLabel(newLabel);
			statusChange.setAutomated(newAutomated);
			statusChange.setAverageSpeed(newAverageSpeed);
			statusChange.setWaitingTime(newWaitingTime);

		}
		else
		{
			// Unknown Version
			new IllegalArgumentException("Unknown StatusChange Insert Request Version: " + version);
		}
	}

	/**
	 * Rejects a string length that is negative or larger than the bytes left after position.
	 * Example: a 100-byte buffer at position 90 allows lengths 0 to 10, so 12 throws. A prefix
	 * with its high bit set reads as a negative short, such as -32768, and also throws. A length
	 * of 0 passes.
	 */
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
		// Begins with the parent's header and string payload, then adds each body field in write
		// order. The total must match what writeBytes copies, field for field.
		int size = super.getSize();
		
		size += SerialBufferUtil.sizeOfInt(); // record type
		size += SerialBufferUtil.sizeOf(statusChange.getDriverId());
		size += SerialBufferUtil.sizeOfCalendar(); // status time
		size += SerialBufferUtil.sizeOfCalendar(); // end time
		size += SerialBufferUtil.sizeOfInt(); // status code
		size += SerialBufferUtil.sizeOfBoolean(); // flagged
		// A null string is counted as "" here, and writeBytes also writes it as "", so size and
		// output agree. The reader then gets an empty string back, so null does not survive a
		// round trip.
		size += SerialBufferUtil.sizeOf(statusChange.getLocation() == null ? "" : statusChange.getLocation());
		size += SerialBufferUtil.sizeOf(statusChange.getEndLocation() == null ? "" : statusChange.getEndLocation());
		// Latitude and longitude go through the boxed Float overload, the same one used for the
		// nullable fields. Their size must cover the flag byte plus 4-byte value that the
		// constructor reads.
		size += SerialBufferUtil.sizeOf(Float.valueOf(statusChange.getLatitude()));
		size += SerialBufferUtil.sizeOf(Float.valueOf(statusChange.getLongitude()));
		size += SerialBufferUtil.sizeOf(statusChange.getVehicleId() == null ? "" : statusChange.getVehicleId());
		size += SerialBufferUtil.sizeOfFloat(); // accuracy
		size += SerialBufferUtil.sizeOf(statusChange.getDriverName() == null ? "" : statusChange.getDriverName());
		size += SerialBufferUtil.sizeOfBoolean(); // defect found
		size += SerialBufferUtil.sizeOf(statusChange.getTrailer() == null ? "" : statusChange.getTrailer());
		// Nullable fields are passed as they are. Each size must account for the presence flag the
		// constructor reads before the value.
		size += SerialBufferUtil.sizeOf(statusChange.getDbKey());
		size += SerialBufferUtil.sizeOf(statusChange.getRuleSetId());
		size += SerialBufferUtil.sizeOf(statusChange.getNote() == null ? "" : statusChange.getNote());
		size += SerialBufferUtil.sizeOfInt(); // break time used
		size += SerialBufferUtil.sizeOf(Integer.valueOf(statusChange.getDriveTimeUsed()));
		size += SerialBufferUtil.sizeOf(Integer.valueOf(statusChange.getDriveTimeRemaining()));
		size += SerialBufferUtil.sizeOf(Integer.valueOf(statusChange.getDutyTimeUsed()));
		size += SerialBufferUtil.sizeOf(Integer.valueOf(statusChange.getCycleRemaining()));
		size += SerialBufferUtil.sizeOf(Integer.valueOf(statusChange.getCycleDutyUsed()));
		size += SerialBufferUtil.sizeOf(Integer.valueOf(statusChange.getDrivingLimit()));
		// These fixed sizes mirror the constructor's reads of 2, 2 and 1 bytes.
		size += SerialBufferUtil.sizeOfShort(); // duty limit
		size += SerialBufferUtil.sizeOfShort(); // cycle limit
		size += SerialBufferUtil.sizeOfByte(); // rest break minutes
		size += SerialBufferUtil.sizeOf(statusChange.getEventCount());
		size += SerialBufferUtil.sizeOfByte(); // rest time
		size += SerialBufferUtil.sizeOf(statusChange.getMarker());
		size += SerialBufferUtil.sizeOf(statusChange.getLabel() == null ? "" : statusChange.getLabel());
		size += SerialBufferUtil.sizeOfByte(); // automated
		size += SerialBufferUtil.sizeOf(statusChange.getAverageSpeed());
		size += SerialBufferUtil.sizeOfByte(); // waiting time

		return size;
	}
	
	@Override
	public final void writeBytes()
	{
		// The parent writes its header and string payload first, and the body continues from the
		// offset that follows them.
		super.writeBytes();
		
		// Each field is encoded into its own array first; the arrays are copied in wire order
		// further down.
		byte[] newRecordType = SerialBufferUtil.toBytes(statusChange.getRecordType());
		byte[] newDriverId = SerialBufferUtil.toBytes(statusChange.getDriverId());
		byte[] newStatusTime = SerialBufferUtil.toBytes(statusChange.getStatusTime());
		byte[] newEndTime = SerialBufferUtil.toBytes(statusChange.getEndTime());
		byte[] newStatusCode = SerialBufferUtil.toBytes(statusChange.getStatusCode());
		byte[] newFlagged = SerialBufferUtil.toBytes(statusChange.isFlagged());

		byte[] newLocation;
		if(statusChange.getLocation() != null)
		{
			newLocation = SerialBufferUtil.toBytes(statusChange.getLocation());
		}
		else
		{
			// A null location is written as an empty string, so its length prefix is always
			// present. The other nullable strings below use the same substitution.
			newLocation = SerialBufferUtil.toBytes("");
		}

		byte[] newEndLocation;
		if(statusChange.getEndLocation() != null)
		{
			newEndLocation = SerialBufferUtil.toBytes(statusChange.getEndLocation());
		}
		else
		{
			newEndLocation = SerialBufferUtil.toBytes("");
		}

		// The boxed overload is used so these fields get the flagged optional form the constructor
		// reads, not the bare 4-byte float used for accuracy.
		byte[] newLatitude = SerialBufferUtil.toBytes(Float.valueOf(statusChange.getLatitude()));
		byte[] newLongitude = SerialBufferUtil.toBytes(Float.valueOf(statusChange.getLongitude()));

		byte[] newVehicleId;
		if(statusChange.getVehicleId() != null)
		{
			newVehicleId = SerialBufferUtil.toBytes(statusChange.getVehicleId());
		}
		else
		{
			newVehicleId = SerialBufferUtil.toBytes("");
		}

		byte[] newAccuracy = SerialBufferUtil.toBytes(statusChange.getAccuracy());
		byte[] newDriverName;
		if(statusChange.getDriverName() != null)
		{
			newDriverName = SerialBufferUtil.toBytes(statusChange.getDriverName());
		}
		else
		{
			newDriverName = SerialBufferUtil.toBytes("");
		}
		byte[] newDefectFound = SerialBufferUtil.toBytes(statusChange.isDefectFound());

		byte[] newTrailer;
		if(statusChange.getTrailer() != null)
		{
			newTrailer = SerialBufferUtil.toBytes(statusChange.getTrailer());
		}
		else
		{
			newTrailer = SerialBufferUtil.toBytes("");
		}
		byte[] newDbKey = SerialBufferUtil.toBytes(statusChange.getDbKey());
		byte[] newRuleSetId = SerialBufferUtil.toBytes(statusChange.getRuleSetId());

		byte[] newNote;
		if(statusChange.getNote() != null)
		{
			newNote = SerialBufferUtil.toBytes(statusChange.getNote());
		}
		else
		{
			newNote = SerialBufferUtil.toBytes("");
		}

		byte[] newBreakTimeUsed = SerialBufferUtil.toBytes(statusChange.getBreakTimeUsed());
		// Boxed for the same reason: each of these six ints needs its presence flag, matching the
		// constructor.
		byte[] newDriveTimeUsed = SerialBufferUtil.toBytes(Integer.valueOf(statusChange.getDriveTimeUsed()));
		byte[] newDriveTimeRemaining = SerialBufferUtil.toBytes(Integer.valueOf(statusChange.getDriveTimeRemaining()));
		byte[] newDutyTimeUsed = SerialBufferUtil.toBytes(Integer.valueOf(statusChange.getDutyTimeUsed()));
		byte[] newCycleRemaining = SerialBufferUtil.toBytes(Integer.valueOf(statusChange.getCycleRemaining()));
		byte[] newCycleDutyUsed = SerialBufferUtil.toBytes(Integer.valueOf(statusChange.getCycleDutyUsed()));
		byte[] newDrivingLimit = SerialBufferUtil.toBytes(Integer.valueOf(statusChange.getDrivingLimit()));
		// These are narrowing casts. Limits must fit in a short and the byte fields in -128 to
		// 127, or they wrap silently; for example, a rest break of 200 minutes is written as -56.
		byte[] newDutyLimit = SerialBufferUtil.toBytes((short)statusChange.getDutyLimit());
		byte[] newCycleLimit = SerialBufferUtil.toBytes((short)statusChange.getCycleLimit());
		byte[] newRestBreakMinutes = SerialBufferUtil.toBytes((byte)statusChange.getRestBreakMinutes());
		byte[] newEventCount = SerialBufferUtil.toBytes(statusChange.getEventCount());
		byte[] newRestTime = SerialBufferUtil.toBytes((byte)statusChange.getRestTime());

		// The marker is passed as a Character so the flagged form is produced. The constructor
		// then reads a flag and a single byte.
		byte[] newMarker = SerialBufferUtil.toBytes(statusChange.getMarker());

		byte[] newLabel; 
		if(statusChange.getLabel() != null)
		{
			newLabel = SerialBufferUtil.toBytes(statusChange.getLabel());
		}
		else
		{
			newLabel = SerialBufferUtil.toBytes("");
		}

		byte[] newAutomated = SerialBufferUtil.toBytes((byte)statusChange.getAutomated());
		byte[] newAverageSpeed = SerialBufferUtil.toBytes(statusChange.getAverageSpeed());
		byte[] newWaitingTime = SerialBufferUtil.toBytes((byte)statusChange.getWaitingTime());

		// The copy order here is the wire order and must match the constructor's reads one for
		// one. Each copy advances offset by the array's length, so the next field follows with no
		// gap.
		System.arraycopy(newRecordType, 0, data, offset, newRecordType.length);
		offset += newRecordType.length;
		System.arraycopy(newDriverId, 0, data, offset, newDriverId.length);
		offset += newDriverId.length;
		System.arraycopy(newStatusTime, 0, data, offset, newStatusTime.length);							
		offset += newStatusTime.length; 
		System.arraycopy(newEndTime, 0, data, offset, newEndTime.length);
		offset += newEndTime.length;
		System.arraycopy(newStatusCode, 0, data, offset, newStatusCode.length);
		offset += newStatusCode.length;
		System.arraycopy(newFlagged, 0, data, offset, newFlagged.length);
		offset += newFlagged.length;
		System.arraycopy(newLocation, 0, data, offset, newLocation.length);
		offset += newLocation.length;
		System.arraycopy(newEndLocation, 0, data, offset, newEndLocation.length);
		offset += newEndLocation.length;
		System.arraycopy(newLatitude, 0, data, offset, newLatitude.length);
		offset += newLatitude.length;
		System.arraycopy(newLongitude, 0, data, offset, newLongitude.length);
		offset += newLongitude.length;
		System.arraycopy(newVehicleId, 0, data, offset, newVehicleId.length);
		offset += newVehicleId.length;
		System.arraycopy(newAccuracy, 0, data, offset, newAccuracy.length);
		offset += newAccuracy.length;
		System.arraycopy(newDriverName, 0, data, offset, newDriverName.length);
		offset += newDriverName.length;
		System.arraycopy(newDefectFound, 0, data, offset, newDefectFound.length);
		offset += newDefectFound.length;
		System.arraycopy(newTrailer, 0, data, offset, newTrailer.length);
		offset += newTrailer.length;
		System.arraycopy(newDbKey, 0, data, offset, newDbKey.length);
		offset += newDbKey.length;
		System.arraycopy(newRuleSetId, 0, data, offset, newRuleSetId.length);
		offset += newRuleSetId.length;
		System.arraycopy(newNote, 0, data, offset, newNote.length);
		offset += newNote.length;
		System.arraycopy(newBreakTimeUsed, 0, data, offset, newBreakTimeUsed.length);
		offset += newBreakTimeUsed.length;
		System.arraycopy(newDriveTimeUsed, 0, data, offset, newDriveTimeUsed.length);
		offset += newDriveTimeUsed.length;
		System.arraycopy(newDriveTimeRemaining, 0, data, offset, newDriveTimeRemaining.length);
		offset += newDriveTimeRemaining.length;
		System.arraycopy(newDutyTimeUsed, 0, data, offset, newDutyTimeUsed.length);
		offset += newDutyTimeUsed.length;
		System.arraycopy(newCycleRemaining, 0, data, offset, newCycleRemaining.length);
		offset += newCycleRemaining.length;
		System.arraycopy(newCycleDutyUsed, 0, data, offset, newCycleDutyUsed.length);
		offset += newCycleDutyUsed.length;
		System.arraycopy(newDrivingLimit, 0, data, offset, newDrivingLimit.length);
		offset += newDrivingLimit.length;
		System.arraycopy(newDutyLimit, 0, data, offset, newDutyLimit.length);
		offset += newDutyLimit.length;
		System.arraycopy(newCycleLimit, 0, data, offset, newCycleLimit.length);
		offset += newCycleLimit.length;
		System.arraycopy(newRestBreakMinutes, 0, data, offset, newRestBreakMinutes.length);
		offset += newRestBreakMinutes.length;
		System.arraycopy(newEventCount, 0, data, offset, newEventCount.length);
		offset += newEventCount.length;
		System.arraycopy(newRestTime, 0, data, offset, newRestTime.length);
		offset += newRestTime.length;
		System.arraycopy(newMarker, 0, data, offset, newMarker.length);
		offset += newMarker.length;
		System.arraycopy(newLabel, 0, data, offset, newLabel.length);
		offset += newLabel.length;
		System.arraycopy(newAutomated, 0, data, offset, newAutomated.length);
		offset += newAutomated.length;
		System.arraycopy(newAverageSpeed, 0, data, offset, newAverageSpeed.length);
		offset += newAverageSpeed.length;
		System.arraycopy(newWaitingTime, 0, data, offset, newWaitingTime.length);
		// offset is left just past the final byte of the body.
		offset += newWaitingTime.length;
	}
}
