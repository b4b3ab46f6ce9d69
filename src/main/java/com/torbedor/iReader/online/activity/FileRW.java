/*
 * Static helpers that encode text for URLs and move raw bytes, fixed-width integers and UTF-8 text
 * between streams. The big-endian readers and writers (readChar, readShort, readInt, readLong and
 * the matching write methods) pair with little-endian ones (readLowShort, readLowInt,
 * writeLowInt). Each single-byte read is masked with 0xff, so an end of stream (-1) comes back as
 * 255 instead of stopping the read. readAll and skip both use the static data field as their
 * scratch buffer.
 */
package com.torbedor.iReader.online.activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRW {
	public static byte[] data = null;
	public static final int BUFFERED_LEN = 2048;
	public static final String ENCODING = "UTF-8";

	/**
	 * Spaces become '+', every char from 0x00 to 0xff is copied unchanged (reserved URL characters
	 * included), and any other char becomes its UTF-8 bytes as %XX; for example U+20AC gives bytes
	 * E2 82 AC and so "%E2%82%AC". UTF-8 bytes of such chars are all 0x80 or above, so toHexString
	 * always yields two digits here.
	 */
	public static String Utf8URLencode(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == ' ') {
				result.append("+");
			} else if (ch >= 0x00 && ch <= 0xff) {
				result.append(ch);
			} else {
				byte[] b = new byte[0];
				// If encoding throws, b stays empty and the char is dropped from the output.
				try {
					b = Character.toString(ch).getBytes("UTF-8");
				} catch (Exception ex) {
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed, so 0xE2 arrives as -30 and adding 256 restores 226
					// before hex formatting.
					if (k < 0)
						k += 256;
					result.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return result.toString();
	}

	/**
	 * Only ASCII letters and digits are copied; every other char, space and punctuation included,
	 * becomes '!' followed by the UTF-16 code unit's low byte, then its high byte, each as two
	 * uppercase hex digits, so a space (0x0020) gives "!2000".
	 */
	public static final String UtfURLencode(String url) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			char ch = url.charAt(i);
			if (ch >= 97 && ch <= 122) { // a-z
				out.append(ch);
			} else if (ch >= 65 && ch <= 90) { // A-Z
				out.append(ch);
			} else if (ch >= 48 && ch <= 57) { // 0-9
				out.append(ch);
			} else { // 其他字符，如中文
				int[] ut = new int[2];
				try {
					ut[0] = ch >> 0 & 0xff;
					ut[1] = ch >> 8 & 0xff;
				} catch (Exception ex) {
				}
				out.append("!");
				for (int j = 0; j < ut.length; j++) {
					String s = Integer.toHexString(ut[j]).toUpperCase();
					if (s.length() < 2) {
						s = "0" + s;
					}
					out.append(s);

				}
			}
		}
		return out.toString();
	}

	public static final int read(InputStream in) throws IOException {
		return in.read() & 0xff;
	}

	public static final int read(InputStream in, byte[] b) throws IOException {
		return read(in, b, 0, b.length);
	}

	public static final int read(InputStream in, byte[] b, int off, int len)
			throws IOException {
		int count = in.read(b, off, len);
		return count;
	}

	/**
	 * Reads in 2048-byte chunks until read returns -1 and returns everything collected, an empty
	 * array for an already exhausted stream, then drops the shared buffer.
	 */
	public static final byte[] readAll(InputStream in) throws IOException {
		data = new byte[BUFFERED_LEN];
		int count = 0;
		byte[] buffer = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream(BUFFERED_LEN);

		while (true) {
			count = in.read(data);
			if (count == -1)
				break;
			stream.write(data, 0, count);
		}

		buffer = stream.toByteArray();
		stream.close();
		data = null;
		return buffer;
	}

	public static final int readChar(InputStream in) throws IOException {
		int b1, b2;
		b1 = in.read() & 0xff;
		b2 = in.read() & 0xff;
		// Big-endian: bytes 0x12 then 0x34 give 0x1234.
		return (b1 << 8) + (b2 << 0);
	}

	public static final int readInt(InputStream in) throws IOException {
		int b1 = in.read() & 0xff;
		int b2 = in.read() & 0xff;
		int b3 = in.read() & 0xff;
		int b4 = in.read() & 0xff;
		// A first byte of 0x80 or more makes the result negative, as two's-complement int.
		return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
	}

	public static final long readLong(InputStream in) throws IOException {
		// The bytes are held as long so shifts up to 56 bits keep their high bits.
		long b1 = in.read() & 0xff;
		long b2 = in.read() & 0xff;
		long b3 = in.read() & 0xff;
		long b4 = in.read() & 0xff;
		long b5 = in.read() & 0xff;
		long b6 = in.read() & 0xff;
		long b7 = in.read() & 0xff;
		long b8 = in.read() & 0xff;
		return (b1 << 56) + (b2 << 48) + (b3 << 40) + (b4 << 32) + (b5 << 24)
				+ (b6 << 16) + (b7 << 8) + (b8 << 0);
	}

	public static final int readLowInt(InputStream in) throws IOException {
		int b1 = in.read() & 0xff;
		int b2 = in.read() & 0xff;
		int b3 = in.read() & 0xff;
		int b4 = in.read() & 0xff;
		// Little-endian: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
		return (b1 << 0) + (b2 << 8) + (b3 << 16) + (b4 << 24);
	}

	public static final int readLowShort(InputStream in) throws IOException {
		int b1 = in.read() & 0xff;
		int b2 = in.read() & 0xff;
		return (b1 << 0) + (b2 << 8);
	}

	public static final int readShort(InputStream in) throws IOException {
		int b1 = in.read() & 0xff;
		int b2 = in.read() & 0xff;
		return (b1 << 8) + (b2 << 0);
	}

	/**
	 * Returns "" when len is not positive, or when one read call yields fewer than len bytes;
	 * those bytes are still consumed from the stream.
	 */
	public static final String readUTF8(InputStream in, int len)
			throws IOException {
		String line = "";
		if (len > 0) {
			byte[] utf8 = new byte[len];
			int count = in.read(utf8);
			if (count == len) {
				line = new String(utf8, "UTF-8");
			}
		}
		return line;
	}

	/**
	 * Returns how many bytes were actually consumed: for n = 5000 it reads chunks of 2048, 2048
	 * and 904, and if the stream ends after 3000 bytes it returns 3000.
	 */
	public static final int skip(InputStream in, int n) throws IOException {
		if (n > 0) {
			int total = n, len = 0;

			for (data = new byte[BUFFERED_LEN]; total > 0; total -= len) {
				len = Math.min(BUFFERED_LEN, total);
				len = read(in, data, 0, len);
				if (len < 0) {
					break;
				}
			}
			return n - total;
		} else {
			return 0;
		}
	}

	public static final void write(OutputStream out, int ch) throws IOException {
		out.write(ch & 0xff);
	}

	public static final void write(OutputStream out, byte[] b)
			throws IOException {
		out.write(b, 0, b.length);
	}

	public static final void write(OutputStream out, byte[] b, int off, int len)
			throws IOException {
		out.write(b, off, len);
	}

	public static final void writeChar(OutputStream out, int v)
			throws IOException {
		out.write((v >>> 8) & 0xff);
		out.write((v >>> 0) & 0xff);
	}

	public static final void writeInt(OutputStream out, int v)
			throws IOException {
		out.write((v >>> 24) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write((v >>> 0) & 0xff);
	}

	public static final void writeLong(OutputStream out, long v)
			throws IOException {
		out.write((int) ((v >>> 56) & 0xff));
		out.write((int) ((v >>> 48) & 0xff));
		out.write((int) ((v >>> 40) & 0xff));
		out.write((int) ((v >>> 32) & 0xff));
		out.write((int) ((v >>> 24) & 0xff));
		out.write((int) ((v >>> 16) & 0xff));
		out.write((int) ((v >>> 8) & 0xff));
		out.write((int) ((v >>> 0) & 0xff));
	}

	public static final void writeLowInt(OutputStream out, int v)
			throws IOException {
		out.write((v >>> 0) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 24) & 0xff);
	}

	/**
	 * Writes the bytes with no length prefix, so the reader must know the length; null or empty
	 * text writes four zero bytes instead.
	 */
	public static final void writeUTF8(OutputStream out, String t)
			throws IOException {
		if (t != null && t.length() > 0) {
			byte[] data = null;

			data = t.getBytes("UTF-8");

			out.write(data);
		} else {
			writeInt(out, 0);
		}
	}

}
