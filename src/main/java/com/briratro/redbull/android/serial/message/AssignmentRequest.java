/*
 * Carries a sync request as a binary record: a string-headed record whose body holds a sequence
 * number, an optional status code, an optional timestamp, a start time and an optional end time.
 * The value constructor stores a SyncRequest that getSize and writeBytes later serialize. The
 * byte-array constructor parses the body after the superclass has consumed the common header and
 * text, continuing from the shared offset. Each optional field is a one-byte presence flag,
 * followed by the value only when the flag is set.
 */
package com.briratro.redbull.android.serial.message;

import java.util.Calendar;

import com.briratro.redbull.android.data.model.SyncRequest;
import com.briratro.redbull.android.util.SerialBufferUtil;

public final class AssignmentRequest extends StringRecord {
	private SyncRequest assignment;

	/**
	 * Sets version 0, the only body layout the parsing constructor decodes.
	 */
	public AssignmentRequest(final SyncRequest assignment, final String vin) {
		super(RecordType.AssignmentRequest, vin);

		this.version = 0;

		this.assignment = assignment;
	}

	/**
	 * Reading starts at the offset StringRecord leaves, just past the header and its
	 * length-prefixed text.
	 */
	public AssignmentRequest(final byte[] data) {
		super(data);

		if (version == 0) {
			final int seqNum = SerialBufferUtil.readInt(this.data, offset);
			offset += 4;

			// A false flag leaves statusCode null and consumes no value bytes, so the timestamp
			// flag is then the very next byte.
			final boolean hasStatusCode = SerialBufferUtil.readBoolean(this.data, offset);
			offset += 1;
			Integer statusCode = null;

			if (hasStatusCode) {
				statusCode = SerialBufferUtil.readInt(this.data, offset);
				offset += 4;
			}

			final boolean hasTimeStamp = SerialBufferUtil.readBoolean(this.data, offset);
			offset += 1;
			Long timeStamp = null;

			if (hasTimeStamp) {
				timeStamp = SerialBufferUtil.readLong(this.data, offset);
				offset += 8;
			}

			// The start time is mandatory and fixed at 4 bytes, with no presence flag ahead of it.
			final Calendar startTime = SerialBufferUtil.readCalendar(this.data, offset);
			offset += 4;

			final boolean hasEndTime = SerialBufferUtil.readBoolean(this.data, offset);
			offset += 1;

			Calendar endTime = null;

			if (hasEndTime) {
				endTime = SerialBufferUtil.readCalendar(this.data, offset);
				offset += 4;
			}

			// Absent optional fields reach the setters as null boxed values.
			assignment = new SyncRequest();
			assignment.setSequenceNumber(seqNum);
			assignment.setStatusCode(statusCode);
			assignment.setTimestamp(timeStamp);
			assignment.setStartTime(startTime);
			assignment.setEndTime(endTime);

		}
		else {
			new IllegalArgumentException("Unknown Assignment Request Version: " + version);
		}
	}

	@Override
	public final int getSize() {
		// Adds the body field sizes to the header and text size; the end time is sized with
		// optionalSizeOf, which pairs with toOptionalBytes in writeBytes.
		int size = super.getSize();

		size += SerialBufferUtil.intSize();
		size += SerialBufferUtil.sizeOf(assignment.getStatusCode());
		size += SerialBufferUtil.sizeOf(assignment.getTimestamp());
		size += SerialBufferUtil.calendarSize();
		size += SerialBufferUtil.optionalSizeOf(assignment.getEndTime());

		return size;
	}

	@Override
	public final void writeBytes() {
		// The superclass writes the header and text and leaves offset at the body start; fields
		// are then appended in the order the parsing constructor reads them.
		super.writeBytes();

		final byte[] seqNumData = SerialBufferUtil.toBytes(assignment.getSequenceNumber());
		final byte[] statusCodeData = SerialBufferUtil.toBytes(assignment.getStatusCode());
		final byte[] timeStampData = SerialBufferUtil.toBytes(assignment.getTimestamp());
		final byte[] startTimeData = SerialBufferUtil.toBytes(assignment.getStartTime());
		// The end time goes through toOptionalBytes, which pairs with optionalSizeOf in getSize.
		final byte[] endTimeData = SerialBufferUtil.toOptionalBytes(assignment.getEndTime());

		System.arraycopy(seqNumData, 0, data, offset, seqNumData.length);
		offset = offset + seqNumData.length;

		System.arraycopy(statusCodeData, 0, data, offset, statusCodeData.length);
		offset = offset + statusCodeData.length;

		System.arraycopy(timeStampData, 0, data, offset, timeStampData.length);
		offset = offset + timeStampData.length;

		System.arraycopy(startTimeData, 0, data, offset, startTimeData.length);
		offset = offset + startTimeData.length;

		System.arraycopy(endTimeData, 0, data, offset, endTimeData.length);
		offset = offset + endTimeData.length;
	}
}
