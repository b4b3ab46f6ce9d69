// Stand-in for the native reading core's Common (native, not loadable in the JVM): the key-scrambling of stored data and files kept with a check sum, done in Java.
package com.torbedor.iReader.JNI;

import java.io.FileInputStream;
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
}
