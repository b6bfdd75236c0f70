package common.io.buffer.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects the payload bytes of a transfer in the order given; digest returns them joined.
 */
public final class Checksum {
	private final ByteArrayOutputStream bytes;

	public Checksum(int initialSize) {
		bytes = new ByteArrayOutputStream(initialSize);
	}

	public void update(byte[] data, int off, int len) {
		bytes.write(data, off, len);
	}

	public byte[] digest() {
		return bytes.toByteArray();
	}
}
