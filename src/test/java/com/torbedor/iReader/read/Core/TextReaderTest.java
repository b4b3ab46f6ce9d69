package com.torbedor.iReader.read.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.JNI.IJniFile;
import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Class.ReadResult;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Block reads from a book in memory and from a file read window by window. */
@RunWith(RobolectricTestRunner.class)
public class TextReaderTest {

	private static final String TEXT = "中文中文中文中文中文中文中文中文";

	private static AbsStreamBlock block(long start) {
		AbsStreamBlock b = new AbsStreamBlock() {
			public int getLength() { return 0; }
			public boolean canSplitOffset() { return true; }
			public boolean isTextType() { return true; }
			public int buildAbsBlock(CoreContext c, com.torbedor.iReader.read.Core.Class.Positon p, String w, int len) { return 0; }
		};
		b.mStartByte = start;
		return b;
	}

	@Test
	public void memoryReadReportsTheBytesSkippedToAWholeCharacter() throws Exception {
		byte[] data = TEXT.getBytes("UTF-8");
		AbsReader_UnZIP r = new AbsReader_UnZIP(ByteBuffer.wrap(data), data.length, "UTF-8") {};
		ReadResult res = r.readString(block(0), 1, 8);
		assertEquals(2, res.byteOffsetS);
		assertEquals("文中", res.resultStr);
		assertEquals(6, r.getStrBytes("文中"));
		assertEquals(0, r.getStrBytes(""));
		assertFalse(r.tryChangeCharset("UTF-8"));
		assertTrue(r.tryChangeCharset("GBK"));
		assertEquals("GBK", r.getCharset());
	}

	@Test
	public void fileReadLoadsTheWindowHoldingTheBlock() throws Exception {
		final byte[] data = ("ABCDEFGHIJ" + TEXT).getBytes("UTF-8");
		final long[] pos = {0};
		IJniFile file = new IJniFile() {
			public void closeJniFile() {}
			public int getFileOffset() { return 0; }
			public long getCurrentPosition() { return pos[0]; }
			public ByteBuffer readBuffer(long p, int count) {
				pos[0] = p;
				int n = (int) Math.min(count, data.length - p);
				return ByteBuffer.wrap(data, (int) p, n).slice();
			}
		};
		AbsReader_ZIP r = new AbsReader_ZIP(file, "UTF-8") {};
		ReadResult res = r.readString(block(10), 3, 6);
		assertEquals(13, pos[0]);
		assertEquals("文中", res.resultStr);
		assertEquals("ABC", r.readString(block(0), null, 0, 3).resultStr);
		assertEquals(0, pos[0]);
	}
}
