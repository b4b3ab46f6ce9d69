// Stand-in for the native reading core's Common (native, not loadable in the JVM): the key-scrambling of stored data and files kept with a check sum, done in Java.
package com.torbedor.iReader.JNI;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class Common {
	/** Scrambles the first len bytes of buf in place with key; DataDecode undoes it. */
	public static void DataEncode(byte[] buf, int len, int key) {
		for (int i = 0; i < len; i++) {
			buf[i] ^= (byte) (key >> ((i & 1) * 8)) ^ (byte) i;
		}
	}

	public static void DataDecode(byte[] buf, int len, int key) {
		DataEncode(buf, len, key);
	}

	private static int crc(byte[] buf, int len) {
		CRC32 c = new CRC32();
		c.update(buf, 0, len);
		return (int) c.getValue() & 0xFFFF;
	}

	/** Writes len bytes of buf and a 2-byte check sum to path; 0, or -1 on failure. */
	public static int FileSaveDataCRC(String path, byte[] buf, int len) {
		int sum = crc(buf, len);
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(buf, 0, len);
			out.write(sum >> 8);
			out.write(sum);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Reads len bytes saved by FileSaveDataCRC into data; 0, or -1 when missing or the sum differs. */
	public static int FileLoadDataCRC(String path, byte[] data, int len) {
		try (FileInputStream in = new FileInputStream(path)) {
			int n = 0;
			for (int r; n < len && (r = in.read(data, n, len - n)) > 0;) {
				n += r;
			}
			int sum = (in.read() << 8) | in.read();
			return n == len && sum == crc(data, len) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * The charset of a text file: from its byte order mark, else UTF-8 when its first 64 KB
	 * decode as UTF-8, else GBK.
	 */
	public static String getTxtEncodeType(String path) {
		byte[] head = new byte[64 * 1024];
		int n = 0;
		try (FileInputStream in = new FileInputStream(path)) {
			for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0;) {
				n += r;
			}
		} catch (IOException e) {
			return "GBK";
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		int end = n;
		// A character cut by the 64 KB limit does not count against UTF-8.
		while (n == head.length && end > n - 3 && (head[end - 1] & 0xC0) == 0x80) {
			end--;
		}
		if (n == head.length && end > 0 && (head[end - 1] & 0xC0) == 0xC0) {
			end--;
		}
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(head, 0, end));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}
}
