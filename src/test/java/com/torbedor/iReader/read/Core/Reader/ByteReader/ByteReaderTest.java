package com.torbedor.iReader.read.Core.Reader.ByteReader;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.read.Core.Class.ReadResult;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TXT charset readers keep whole characters at both ends of a read. */
@RunWith(RobolectricTestRunner.class)
public class ByteReaderTest {

	private static <T extends AbsCharsetReader_ByteBuffer> T open(T reader, byte[] data) {
		reader.mMapBuffer = ByteBuffer.wrap(data);
		reader.mMapBufferLen = data.length;
		return reader;
	}

	@Test
	public void utf8ReadStopsBeforeACutCharacterAndTheNextReadTakesIt() throws Exception {
		ByteReader_UTF8 r = open(new ByteReader_UTF8(), "AB中文".getBytes("UTF-8"));
		ReadResult first = r.readStr("UTF-8", 4);
		assertEquals("AB", first.resultStr);
		assertEquals(2, first.byteDataLen);
		ReadResult rest = r.readStr("UTF-8", 100);
		assertEquals("中文", rest.resultStr);
		assertEquals(6, rest.byteDataLen);
	}

	@Test
	public void utf8SeekIntoACharacterMovesToTheNextWholeOne() throws Exception {
		String text = "中文中文中文中文中文中文中文中文";
		ByteReader_UTF8 r = open(new ByteReader_UTF8(), text.getBytes("UTF-8"));
		assertEquals(3, r.seek(1));
		assertEquals("文中", r.readStr("UTF-8", 6).resultStr);
	}

	@Test
	public void singleByteTextIsReadAsGiven() throws Exception {
		ByteReader_ASIIC r = open(new ByteReader_ASIIC(), "hello".getBytes("US-ASCII"));
		assertEquals(1, r.seek(1));
		assertEquals("ell", r.readStr("US-ASCII", 3).resultStr);
		assertEquals(null, r.readStr("no-such-charset", 1).resultStr);
	}

	@Test
	public void singleByteReadPastTheEndReturnsTheBytesLeft() throws Exception {
		ByteReader_ASIIC r = open(new ByteReader_ASIIC(), "hello".getBytes("US-ASCII"));
		r.seek(3);
		ReadResult last = r.readStr("US-ASCII", 100);
		assertEquals("lo", last.resultStr);
		assertEquals(2, last.byteDataLen);
	}

	@Test
	public void gbkReadKeepsDoubleByteCharactersWhole() throws Exception {
		ByteReader_GBK r = open(new ByteReader_GBK("GBK"), "A中文".getBytes("GBK"));
		ReadResult first = r.readStr("GBK", 4);
		assertEquals("A中", first.resultStr);
		assertEquals(3, first.byteDataLen);
		assertEquals("文", r.readStr("GBK", 10).resultStr);
	}

	@Test
	public void gb18030ReadAndSeekKeepDoubleByteCharactersWhole() throws Exception {
		ByteReader_GB18030 r = open(new ByteReader_GB18030("GB18030"), "A中文".getBytes("GB18030"));
		assertEquals("A中", r.readStr("GB18030", 3).resultStr);
		assertEquals("文", r.readStr("GB18030", 10).resultStr);
		assertEquals(3, r.seek(3));
		assertEquals("文", r.readStr("GB18030", 10).resultStr);
	}
}
