/*
 * Converts packet and record values to and from bytes, gives each encoded width ahead of writing,
 * and checks data with a byte sum or CRC-32. Each size method returns the exact length its
 * matching writer produces, so a whole packet can be measured before any part is written. String
 * and nullable writers build a length prefix or presence flag with the plain writers and join it
 * to the value. Readers never move the offset, so the caller adds each value's size before the
 * next read.
 */
package com.briratro.redbull.android.util;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.zip.CRC32;

/**
 * Byte encodings of the serial link to the in-vehicle unit, used by every packet and record.
 * Numbers are big-endian. A string is a 2-byte byte length followed by its UTF-8 bytes (null is
 * written as ""). A calendar is 4 bytes of seconds since 1970 (0 for none). A nullable value is a
 * 1-byte presence flag followed by the value only when present. Readers take the buffer and the
 * position and leave moving the position to the caller; writers return a new array of exactly
 * the encoded width. Several names stand for the same encoding.
 */
public final class SerialBufferUtil {

	private SerialBufferUtil() {
	}

	// sizes

	public static int byteSize() {
		return 1;
	}

	/**
	 * The sizeOf, get...Size and ...Size names are aliases for one width; changing a width here
	 * changes every alias that returns it.
	 */
	public static int sizeOfByte() {
		return byteSize();
	}

	public static int getByteSize() {
		return byteSize();
	}

	public static int shortSize() {
		return 2;
	}

	public static int sizeOfShort() {
		return shortSize();
	}

	public static int getShortSize() {
		return shortSize();
	}

	public static int intSize() {
		return 4;
	}

	public static int sizeOfInt() {
		return intSize();
	}

	public static int getIntSize() {
		return intSize();
	}

	public static int longSize() {
		return 8;
	}

	public static int sizeOfLong() {
		return longSize();
	}

	public static int sizeOfFloat() {
		return 4;
	}

	public static int getFloatSize() {
		return sizeOfFloat();
	}

	public static int booleanSize() {
		return 1;
	}

	public static int sizeOfBoolean() {
		return booleanSize();
	}

	public static int getBooleanSize() {
		return booleanSize();
	}

	public static int calendarSize() {
		return 4;
	}

	public static int sizeOfCalendar() {
		return calendarSize();
	}

	public static int getCalendarSize() {
		return calendarSize();
	}

	public static int sizeOf(String value) {
		// Counts UTF-8 bytes, not chars, to match what toBytes(String) writes: "é" is one char but
		// two bytes, giving 2 + 2 = 4, and null gives 2.
		return shortSize() + (value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length);
	}

	public static int stringSize(String value) {
		return sizeOf(value);
	}

	public static int getStringSize(String value) {
		return sizeOf(value);
	}

	public static int sizeOf(Integer value) {
		// The 1-byte flag is always counted and the value's width only when present: null gives 1,
		// any Integer gives 5.
		return booleanSize() + (value == null ? 0 : intSize());
	}

	public static int getNullableIntSize(Integer value) {
		return sizeOf(value);
	}

	public static int transferIdSize(Integer value) {
		return sizeOf(value);
	}

	public static int sizeOf(Long value) {
		return booleanSize() + (value == null ? 0 : longSize());
	}

	public static int getNullableLongSize(Long value) {
		return sizeOf(value);
	}

	public static int sizeOf(Float value) {
		return booleanSize() + (value == null ? 0 : sizeOfFloat());
	}

	public static int getNullableFloatSize(Float value) {
		return sizeOf(value);
	}

	public static int sizeOf(Character value) {
		return booleanSize() + (value == null ? 0 : byteSize());
	}

	public static int getNullableCharSize(Character value) {
		return sizeOf(value);
	}

	public static int optionalSizeOf(Calendar value) {
		// Differs from calendarSize: a plain calendar keeps its 4 bytes and writes 0 for null,
		// while this form writes only the flag for null.
		return booleanSize() + (value == null ? 0 : calendarSize());
	}

	// writers

	public static byte[] toBytes(byte value) {
		return new byte[] { value };
	}

	public static byte[] writeByte(byte value) {
		return toBytes(value);
	}

	public static byte[] byteToBytes(byte value) {
		return toBytes(value);
	}

	public static byte[] encodeByte(byte value) {
		return toBytes(value);
	}

	public static byte[] toBytes(short value) {
		// The shifts take the high byte first and each (byte) cast keeps the low 8 bits: 0x1234
		// gives { 0x12, 0x34 }.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] writeShort(short value) {
		return toBytes(value);
	}

	public static byte[] shortToBytes(short value) {
		return toBytes(value);
	}

	public static byte[] encodeShort(short value) {
		return toBytes(value);
	}

	public static byte[] toBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static byte[] writeInt(int value) {
		return toBytes(value);
	}

	public static byte[] intToBytes(int value) {
		return toBytes(value);
	}

	public static byte[] encodeInt(int value) {
		return toBytes(value);
	}

	public static byte[] toBytes(long value) {
		byte[] result = new byte[8];
		// Fills from the last byte back, shifting one byte out each pass: 0x0102L gives six zero
		// bytes, then 0x01 and 0x02.
		for (int i = 7; i >= 0; i--) {
			result[i] = (byte) value;
			value >>= 8;
		}
		return result;
	}

	public static byte[] writeLong(long value) {
		return toBytes(value);
	}

	public static byte[] toBytes(float value) {
		return toBytes(Float.floatToIntBits(value));
	}

	public static byte[] floatToBytes(float value) {
		return toBytes(value);
	}

	public static byte[] toBytes(boolean value) {
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	public static byte[] booleanToBytes(boolean value) {
		return toBytes(value);
	}

	public static byte[] toBytes(Calendar value) {
		// Milliseconds are truncated to whole seconds before the int cast; a time of exactly 1970
		// also writes 0, which readCalendar returns as null.
		return toBytes(value == null ? 0 : (int) (value.getTimeInMillis() / 1000));
	}

	public static byte[] calendarToBytes(Calendar value) {
		return toBytes(value);
	}

	public static byte[] toBytes(String value) {
		byte[] text = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		return join(toBytes((short) text.length), text);
	}

	public static byte[] writeString(String value) {
		return toBytes(value);
	}

	public static byte[] stringToBytes(String value) {
		return toBytes(value);
	}

	public static byte[] toBytes(Integer value) {
		// The flag comes first and the value only when present: 7 gives { 1, 0, 0, 0, 7 } and null
		// gives { 0 }.
		return value == null ? toBytes(false) : join(toBytes(true), toBytes(value.intValue()));
	}

	public static byte[] nullableIntToBytes(Integer value) {
		return toBytes(value);
	}

	public static byte[] encodeTransferId(Integer value) {
		return toBytes(value);
	}

	public static byte[] toBytes(Long value) {
		return value == null ? toBytes(false) : join(toBytes(true), toBytes(value.longValue()));
	}

	public static byte[] nullableLongToBytes(Long value) {
		return toBytes(value);
	}

	public static byte[] toBytes(Float value) {
		return value == null ? toBytes(false) : join(toBytes(true), toBytes(value.floatValue()));
	}

	public static byte[] nullableFloatToBytes(Float value) {
		return toBytes(value);
	}

	public static byte[] toBytes(Character value) {
		// Only the low 8 bits of the char are written; readChar returns them as 0 to 255.
		return value == null ? toBytes(false) : join(toBytes(true), toBytes((byte) value.charValue()));
	}

	public static byte[] nullableCharToBytes(Character value) {
		return toBytes(value);
	}

	public static byte[] toOptionalBytes(Calendar value) {
		return value == null ? toBytes(false) : join(toBytes(true), toBytes(value));
	}

	private static byte[] join(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	// readers

	public static byte readByte(byte[] buffer, int offset) {
		return buffer[offset];
	}

	public static boolean readBoolean(byte[] buffer, int offset) {
		// Any non-zero byte reads as true, not only 1.
		return buffer[offset] != 0;
	}

	public static char readChar(byte[] buffer, int offset) {
		return (char) (buffer[offset] & 0xFF);
	}

	public static short readShort(byte[] buffer, int offset) {
		// Each byte is masked before shifting so a negative byte does not spread its sign bits: {
		// 0x12, 0xF0 } gives 0x12F0.
		return (short) (((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF));
	}

	public static int readInt(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
				| ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
	}

	public static long readLong(byte[] buffer, int offset) {
		// The low half is masked to a long so its sign bit cannot fill the high half: bytes
		// 0,0,0,1,0xFF,0xFF,0xFF,0xFF give 0x1FFFFFFFF.
		return ((long) readInt(buffer, offset) << 32) | (readInt(buffer, offset + 4) & 0xFFFFFFFFL);
	}

	public static float readFloat(byte[] buffer, int offset) {
		return Float.intBitsToFloat(readInt(buffer, offset));
	}

	/**
	 * 0 stands for no time and gives null.
	 */
	public static Calendar readCalendar(byte[] buffer, int offset) {
		int seconds = readInt(buffer, offset);
		if (seconds == 0) {
			return null;
		}
		Calendar result = Calendar.getInstance();
		// 1000L makes the product a long; in int arithmetic, seconds * 1000 would overflow past
		// about 24.8 days.
		result.setTimeInMillis(seconds * 1000L);
		return result;
	}

	/**
	 * The offset is already past the length prefix; length is the number of bytes to decode.
	 */
	public static String readString(byte[] buffer, int offset, int length) {
		// A string at position p is read by taking its length from readShort(buffer, p) and its
		// text from p + 2.
		return new String(buffer, offset, length, StandardCharsets.UTF_8);
	}

	// checks

	/**
	 * 8-bit sum of the bytes from first to last, both included; an empty range gives 0.
	 */
	public static byte computeChecksum(byte[] buffer, int first, int last) {
		int sum = 0;
		for (int i = first; i <= last; i++) {
			sum += buffer[i];
		}
		// Bytes are added as signed values, but keeping only the low 8 bits gives the same result
		// as an unsigned sum: 0x7F + 0x02 = 129 gives 0x81.
		return (byte) sum;
	}

	/**
	 * CRC-32 of the whole buffer.
	 */
	public static int computeCrc(byte[] buffer) {
		CRC32 crc = new CRC32();
		crc.update(buffer, 0, buffer.length);
		// getValue holds the unsigned 32-bit CRC in a long; the int cast keeps the same bits, so
		// values of 2^31 and above become negative.
		return (int) crc.getValue();
	}
}
