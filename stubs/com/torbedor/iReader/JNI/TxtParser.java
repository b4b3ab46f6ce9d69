// Stand-in for the native reading core's TXT parser (native, not loadable in the JVM): splits a text file into chapters at heading lines and into blocks of whole lines, and writes the cache StreamParser_TXT reads.
package com.torbedor.iReader.JNI;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class TxtParser {
	private static final Pattern HEADING = Pattern.compile(
			"\\s*(第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇]|chapter\\s+\\d+).{0,30}", Pattern.CASE_INSENSITIVE);
	/** A block ends at the first line end after this many bytes. */
	private static final int BLOCK_BYTES = 4096;

	/** Writes cacheBase + ".cache" for the book at path read in charset. */
	public static void parse(String path, String cacheBase, String charset) throws IOException {
		byte[] data;
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			data = new byte[(int) f.length()];
			f.readFully(data);
		}
		Charset cs = Charset.forName(charset);
		boolean wide = charset.startsWith("UTF-16");
		boolean bigEndian = charset.equals("UTF-16BE");
		int start = bom(data);
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cacheBase + ".cache")))) {
			out.writeInt(2);
			ByteArrayOutputStream blocks = new ByteArrayOutputStream();
			DataOutputStream bo = new DataOutputStream(blocks);
			int chap = 0, chapStart = start, blockStart = start;
			String title = null;
			for (int pos = start; pos < data.length;) {
				int end = lineEnd(data, pos, wide, bigEndian);
				String line = new String(data, pos, end - pos, cs).trim();
				if (title == null && line.length() > 0) {
					title = line.length() > 30 ? line.substring(0, 30) : line;
				}
				if (pos > chapStart && HEADING.matcher(line).matches()) {
					block(bo, blockStart, pos);
					chapter(out, chap++, title, cs, pos - chapStart, blocks);
					blocks.reset();
					chapStart = blockStart = pos;
					title = line;
				}
				if (end - blockStart >= BLOCK_BYTES) {
					block(bo, blockStart, end);
					blockStart = end;
				}
				pos = end;
			}
			block(bo, blockStart, data.length);
			chapter(out, chap, title == null ? "" : title, cs, data.length - chapStart, blocks);
		}
	}

	/** Bytes of a byte order mark at the start of data. */
	static int bom(byte[] d) {
		if (d.length >= 3 && (d[0] & 0xFF) == 0xEF && (d[1] & 0xFF) == 0xBB && (d[2] & 0xFF) == 0xBF) {
			return 3;
		}
		if (d.length >= 2 && ((d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xFE || (d[0] & 0xFF) == 0xFE && (d[1] & 0xFF) == 0xFF)) {
			return 2;
		}
		return 0;
	}

	/** Index just past the line feed of the line starting at pos, or the end of data. */
	private static int lineEnd(byte[] d, int pos, boolean wide, boolean bigEndian) {
		int step = wide ? 2 : 1;
		for (int i = pos; i + step <= d.length; i += step) {
			boolean lf = !wide ? d[i] == '\n' : bigEndian ? d[i] == 0 && d[i + 1] == '\n' : d[i] == '\n' && d[i + 1] == 0;
			if (lf) {
				return i + step;
			}
		}
		return d.length;
	}

	private static void block(DataOutputStream out, int from, int to) throws IOException {
		if (to > from) {
			out.write(0x00);
			out.writeBoolean(false);
			out.writeLong(from);
			out.writeInt(to - from);
		}
	}

	private static void chapter(DataOutputStream out, int index, String title, Charset cs, int length, ByteArrayOutputStream blocks)
			throws IOException {
		byte[] name = title.getBytes(cs);
		out.write(0x09);
		out.writeInt(index);
		out.writeLong(0);
		out.writeInt(length);
		out.writeInt(name.length);
		out.write(name);
		out.writeByte(0);
		out.writeInt(blocks.size());
		out.writeInt(length);
		blocks.writeTo(out);
	}
}
