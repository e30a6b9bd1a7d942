/*
 * Reads big-endian primitives and length-prefixed strings from an in-memory byte array, which is
 * filled directly or by draining a stream or a class-path resource. A single cursor, pos, moves
 * forward with each read. Each fixed-size reader calls require first and throws IOException
 * instead of reading past the end, so a short read leaves pos where it was. release drops the
 * array, after which no read can succeed.
 */
package app.sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public class ByteReader {

	private byte[] bytes;
	private int pos;

	public ByteReader(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * A missing resource gives a null stream, which readAll turns into a null array rather than an
	 * exception.
	 */
	public ByteReader(String path) throws IOException {
		bytes = readAll(openResource(path));
	}

	public ByteReader(InputStream is) throws IOException {
		bytes = readAll(is);
	}

	private static final InputStream openResource(String p) throws IOException {
		if (p == null) return null;
		// p.getClass() is String.class, so the path is resolved by that class's rules: a path with
		// a leading slash is looked up from the class-path root.
		return p.getClass().getResourceAsStream(p);
	}

	/**
	 * Copies the stream in 8192-byte chunks until read reports end of stream, then closes it. An
	 * IOException while reading is swallowed and leaves result null, so the caller gets a null
	 * array rather than an exception.
	 */
	private static final byte[] readAll(InputStream is) throws IOException {
		if (is == null) return null;
		byte[] result = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int len;
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
			result = os.toByteArray();
		} catch (IOException e) {
		} finally {
			if (os != null) {
				os.flush();
				os = null;
			}
			if (is != null) {
				is.close();
				is = null;
			}
		}
		return result;
	}

	private final int remaining() {
		return bytes.length - pos;
	}

	/**
	 * Called before any byte is touched, so running short throws before pos moves.
	 */
	private final void require(int n) throws IOException {
		if (remaining() < n) {
			throw new IOException("Lack of available sizes");
		}
	}

	public final byte readByte() throws IOException {
		require(1);
		return bytes[pos++];
	}

	public final int readUnsignedByte() throws IOException {
		require(1);
		return bytes[pos++] & 0xFF;
	}

	public final int readUnsignedShort() throws IOException {
		require(2);
		// Example: bytes 0x12 0x34 give 0x1234 = 4660; the high byte comes first.
		return ((bytes[pos++] & 0xFF) << 8) | (bytes[pos++] & 0xFF);
	}

	public final int readBytes(byte[] dest) throws IOException {
		return readBytesRange(dest, 0, dest.length);
	}

	/**
	 * A zero length returns before require, so it succeeds even at the end of the data; bounds on
	 * dest are left to System.arraycopy.
	 */
	public final int readBytesRange(byte[] dest, int destPos, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		require(len);
		System.arraycopy(this.bytes, this.pos, dest, destPos, len);
		this.pos += len;
		return len;
	}

	/**
	 * Writes everything after the cursor and moves the cursor to the end, so any later read fails
	 * the length check.
	 */
	public void writeRemainingTo(OutputStream os) throws IOException {
		os.write(bytes, pos, bytes.length - pos);
		pos = bytes.length;
	}

	public final boolean readBoolean() throws IOException {
		return readByte() != 0;
	}

	public final short readShort() throws IOException {
		require(2);
		// Same bytes as readUnsignedShort but sign-extended: 0xFF 0xFE gives -2 here and 65534
		// there.
		return (short) ((bytes[pos++] & 0xFF) << 8 | (bytes[pos++] & 0xFF));
	}

	public final int readInt() throws IOException {
		require(4);
		return (bytes[pos++] & 0xFF) << 24 | (bytes[pos++] & 0xFF) << 16 | (bytes[pos++] & 0xFF) << 8 | (bytes[pos++] & 0xFF);
	}

	public final long readLong() throws IOException {
		require(8);
		// Both halves are masked to 32 bits so a negative low word cannot sign-extend over the
		// high word.
		return ((long) readInt() & 0xFFFFFFFFL) << 32 | ((long) readInt() & 0xFFFFFFFFL);
	}

	/**
	 * Decodes the modified UTF-8 form: an unsigned 16-bit byte count, then one-, two- or
	 * three-byte sequences whose continuation bytes must match 10xxxxxx. The whole counted length
	 * is checked up front. Example: 0xC3 0xA9 gives ((0x03) << 6) | 0x29 = 0xE9.
	 */
	public final String readUTF() throws IOException, UTFDataFormatException {
		require(2);
		int utflen = readShort() & 0xFFFF;
		require(utflen);
		int end = pos + utflen;
		StringBuffer sb = new StringBuffer(utflen);
		while (pos < end) {
			int c = readByte() & 0xFF;
			if ((c & 0x80) == 0) {
				sb.append((char) c);
			} else {
				int a = readByte() & 0xFF;
				if ((a & 0xc0) != 0x80) {
					throw new UTFDataFormatException();
				}

				if ((c & 0xe0) == 0xc0) {
					sb.append((char) (((c & 0x1f) << 6) | (a & 0x3f)));
					continue;
				} else {
					if ((c & 0xf0) != 0xe0) {
						throw new UTFDataFormatException();
					}

					int b = readByte() & 0xFF;
					if ((b & 0xc0) != 0x80) {
						throw new UTFDataFormatException();
					}

					sb.append((char) (((c & 0xf) << 12) | ((a & 0x3f) << 6) | (b & 0x3f)));
				}
			}
		}
		return sb.toString();
	}

	public void readShorts(short[] target, int offset, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			target[offset + i] = readShort();
		}
	}

	public void readInts(int[] target, int offset, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			target[offset + i] = readInt();
		}
	}

	/**
	 * Drops the array and asks the VM to collect; a later read fails when remaining dereferences
	 * the null array.
	 */
	public final void release() {
		bytes = null;
		pos = 0;
		System.gc();
	}

	public final InputStream asInputStream() {
		return new ByteArrayInputStream(bytes);
	}

	public final byte[] getData() {
		return bytes;
	}
}
