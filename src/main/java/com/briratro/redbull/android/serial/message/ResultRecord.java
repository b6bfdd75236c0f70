/*
 * Adds a 1-byte status code and a 1-byte detail code after the 7-byte header, giving 9 bytes
 * before any subclass body. Response records parse their own fields from the offset this
 * constructor leaves, and write them after writeBytes here has appended the two codes.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.util.SerialBufferUtil;

public class ResultRecord extends Record {

	private byte detailCode;
	private byte statusCode;

	public ResultRecord(final byte[] data) {
		super(data);

		// The codes are set only from parsed data; no constructor takes them as values.
		statusCode = SerialBufferUtil.readByte(this.data, offset);
		offset++;

		detailCode = SerialBufferUtil.readByte(this.data, offset);
		offset++;
	}

	@Override
	public int getSize() {
		return super.getSize() + 1 + 1;
	}

	@Override
	public void writeBytes() {
		super.writeBytes();

		final byte[] stateCodeData = SerialBufferUtil.toBytes(statusCode);
		final byte[] telemCodeData = SerialBufferUtil.toBytes(detailCode);

		System.arraycopy(stateCodeData, 0, data, offset, stateCodeData.length);
		offset = offset + stateCodeData.length;

		System.arraycopy(telemCodeData, 0, data, offset, telemCodeData.length);
		offset = offset + telemCodeData.length;
	}

	/**
	 * Status 0 gives "OK", 1 gives "FAIL", and any other value, including the negatives that bytes
	 * above 127 produce, gives "UPGRADE"; the initial "OK" is always overwritten.
	 */
	public final String getStatusText() {
		String result = "OK";

		if (statusCode == 0) {
			result = "OK";
		}
		else if (statusCode == 1) {
			result = "FAIL";
		}
		else {
			result = "UPGRADE";
		}

		return result;
	}
}
