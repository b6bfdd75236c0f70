/*
 * Adds a length-prefixed string after the 7-byte header, which the request records use to carry
 * the text passed as vin. Parsing reads a 2-byte length and then that many bytes, leaving offset
 * just past the string for subclass bodies.
 */
package com.briratro.redbull.android.serial.message;

import com.briratro.redbull.android.util.SerialBufferUtil;

public class StringRecord extends Record {
	private String text;

	public StringRecord(final RecordType recordType, final String text) {
		super(recordType);
		this.text = text;
	}

	public StringRecord(final byte[] data) {
		super(data);

		// The length is a signed short, so a prefix above 32767 reads as negative and checkLength
		// rejects it.
		final short dataSize = SerialBufferUtil.readShort(this.data, offset);
		offset += 2;

		checkLength(dataSize);
		this.text = SerialBufferUtil.readString(this.data, offset, dataSize);

		offset += dataSize;
	}

	/**
	 * Rejects any length below 0 or beyond the bytes remaining from offset; for example, a 20-byte
	 * array at offset 9 accepts lengths up to 11.
	 */
	private void checkLength(final int length) {
		if ((length < 0) || (length > this.data.length - offset)) {
			throw new IllegalArgumentException("Byte Array has invalid data");
		}
	}

	@Override
	public int getSize() {
		final int size = super.getSize();
		// The size is the length of the same toBytes encoding that writeBytes copies, so the
		// allocated array fits the text exactly.
		final byte[] textData = SerialBufferUtil.toBytes(text);

		return size + textData.length;
	}

	@Override
	public void writeBytes() {
		super.writeBytes();

		final byte[] textData = SerialBufferUtil.toBytes(text);
		System.arraycopy(textData, 0, data, offset, textData.length);
		offset = offset + textData.length;

	}
}
