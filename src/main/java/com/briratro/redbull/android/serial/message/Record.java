/*
 * Base of every message: a 7-byte header made of a 1-byte type code, a 2-byte version and a 4-byte
 * field that is skipped on read. Subclasses extend the header by chaining constructors, getSize
 * and writeBytes, and all of them share data and offset. toBytes allocates the array from getSize,
 * then fills it through writeBytes.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.util.SerialBufferUtil;

public class Record {
	protected byte[] data;
	protected int offset;
	protected RecordType recordType;
	protected short version;

	public Record(final RecordType recordType) {
		this.recordType = recordType;
	}

	/**
	 * Leaves offset at 7 for subclass constructors; an unknown type code leaves recordType null.
	 */
	public Record(final byte[] data) {
		this.data = data;

		offset = 0;
		recordType = RecordType.fromCode(this.data[offset]);
		offset++;

		version = SerialBufferUtil.readShort(this.data, offset);
		offset += 2;

		offset += 4; // skip the 4-byte field after the version
	}

	public final RecordType getRecordType() {
		return recordType;
	}

	public final byte[] toBytes() {
		// A parsed record, or one already serialized, returns its existing array as is, so later
		// field changes are not re-encoded.
		if (data != null) { return data; }

		data = new byte[getSize()];

		writeBytes();

		return data;
	}

	public int getSize() {
		return 1 + 2 + 4;
	}

	public void writeBytes() {
		// Resetting offset lets each subclass write its fields right after the header.
		offset = 0;

		data[offset] = (byte) recordType.getCode();
		offset++;

		final byte[] shortData = SerialBufferUtil.toBytes(version);
		System.arraycopy(shortData, 0, data, offset, shortData.length);
		offset += 2;

		// the 4-byte field after the version is left unwritten
		offset += 4;
	}
}
