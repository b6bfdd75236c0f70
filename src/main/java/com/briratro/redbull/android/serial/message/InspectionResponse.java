/*
 * Decodes a one-byte inspection result placed after the status and detail bytes of a result
 * record, and writes it back at the same position.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.util.SerialBufferUtil;

public final class InspectionResponse extends ResultRecord {
	private int result;

	public InspectionResponse(final byte[] data) {
		super(data);

		if (version == 0) {
			// Sign extension turns a byte above 127 into a negative result.
			result = this.data[offset];
			offset += 1;
		}
		else {
			new IllegalArgumentException("Unknown Inspection Response Version: " + version);
		}
	}

	@Override
	public final int getSize() {
		// The result record's size plus the single result byte.
		return super.getSize() + 1;
	}

	@Override
	public final void writeBytes() {
		super.writeBytes();

		final byte[] resultData = SerialBufferUtil.toBytes((byte) result);

		System.arraycopy(resultData, 0, data, offset, resultData.length);

		offset = offset + resultData.length;
	}

	public final int getResult() {
		return result;
	}
}
