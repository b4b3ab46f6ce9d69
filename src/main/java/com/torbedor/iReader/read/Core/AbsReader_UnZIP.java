/*
 * Reads decoded text out of a byte buffer that is already in memory. The constructor picks a
 * charset-specific byte reader and gives it the buffer and its length. Each readString seeks that
 * reader to the block's start byte plus an offset and decodes up to maxNum bytes. When the seek
 * lands somewhere other than the requested byte, the gap is taken off maxNum and reported in the
 * result's byteOffsetS. Byte sizes of strings come from icu under the current charset name, and no
 * JNI file is exposed.
 */
package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.JNI.IJniFile;
import com.torbedor.iReader.JNI.icu;
import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Class.ReadResult;
import com.torbedor.iReader.read.Core.Reader.ByteReader.AbsCharsetReader_ByteBuffer;
import com.torbedor.iReader.read.Core.Reader.ByteReader.ByteReader_ASIIC;
import com.torbedor.iReader.read.Core.Reader.ByteReader.ByteReader_GB18030;
import com.torbedor.iReader.read.Core.Reader.ByteReader.ByteReader_GBK;
import com.torbedor.iReader.read.Core.Reader.ByteReader.ByteReader_UTF16;
import com.torbedor.iReader.read.Core.Reader.ByteReader.ByteReader_UTF8;
import com.torbedor.iReader.tools.LOG;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbsReader_UnZIP implements IReader {

	/**
	 * The reader must exist before the buffer fields are set on it. A null charset throws
	 * NullPointerException inside createCharsetReader.
	 */
	public AbsReader_UnZIP(ByteBuffer mapBuffer, int mapLen, String charset) {
		this.charset = charset;
		charsetReader = createCharsetReader(charset);
		charsetReader.mMapBuffer = mapBuffer;
		charsetReader.mMapBufferLen = mapLen;
	}

	private String charset;
	private AbsCharsetReader_ByteBuffer charsetReader;
	private Matcher mSearchMatcher;

	/**
	 * Names are matched exactly and case-sensitively. The listed East Asian multi-byte names all
	 * share ByteReader_GBK, which is given the name itself. Any name starting with "UTF-16" (for
	 * example "UTF-16LE") goes to the UTF-16 reader. Every unlisted name falls back to
	 * ByteReader_ASIIC.
	 */
	private static AbsCharsetReader_ByteBuffer createCharsetReader(String charset) {
		if (charset.equals("UTF-8")) {
			return new ByteReader_UTF8();
		} else if (charset.equals("GBK")
				|| charset.equals("GB2312")
				|| charset.equals("BIG5")
				|| charset.equals("Shift_JIS")
				|| charset.equals("EUC-KR")
				|| charset.equals("EUC-JP")
				|| charset.equals("BIG5-HKSCS")) {
			return new ByteReader_GBK(charset);
		} else if (charset.equals("GB18030")) {
			return new ByteReader_GB18030(charset);
		} else if (charset.startsWith("UTF-16")) {
			return new ByteReader_UTF16(charset);
		} else {
			return new ByteReader_ASIIC();
		}
	}

	@Override
	public String getCharset() {
		return charset;
	}

	@Override
	public int getStrBytes(String source) {
		// Null or empty strings return 0 without calling icu.
		if (source == null || source.length() == 0) {
			return 0;
		}
		int nResult = 0;
		// Any exception is printed and 0 is returned, so 0 can mean either an empty string or a
		// failed measurement. The third argument passed is twice the string's char count.
		try {
			nResult = icu.strByteLen(source, charset, source.length() * 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nResult;
	}

	@Override
	public ReadResult readString(AbsStreamBlock block, int offSet, int maxNum) {
		// The long start byte is cast to int because buffer positions are int. For example, start
		// 1000 and offSet 20 give readpos 1020. If seek returns 1022, byteOffsetS is 2 and maxNum
		// 500 becomes 498.
		int readpos = (int) (block.mStartByte + offSet);
		int startGet = charsetReader.seek(readpos);
		int byteOffsetS = startGet - readpos;
		maxNum -= byteOffsetS;
		ReadResult result = charsetReader.readStr(charset, maxNum);
		// byteOffsetS is set after readStr, so the caller learns how far the decoded text starts
		// from the requested byte.
		result.byteOffsetS = byteOffsetS;
		return result;
	}

	@Override
	public void setCharset(String charset) {
		this.charset = charset;
		AbsCharsetReader_ByteBuffer newReader = createCharsetReader(charset);
		newReader.mMapBuffer = charsetReader.mMapBuffer;
		newReader.mMapBufferLen = charsetReader.mMapBufferLen;
		charsetReader = newReader;
	}

	@Override
	public boolean tryChangeCharset(String newCharset) {
		if (newCharset != null) {
			if (!newCharset.equals(charset)) {
				setCharset(newCharset);
				return true;
			}
		}
		return false;
	}

	@Override
	public IJniFile getJniFile() {
		return null;
	}

	@Override
	public ReadResult readString(AbsStreamBlock block, String regex,
			int offSet, int maxNum) {
		int readpos = (int) (block.mStartByte + offSet);
		int startGet = charsetReader.seek(readpos);
		int byteOffsetS = startGet - readpos;
		maxNum -= byteOffsetS;
		ReadResult result = charsetReader.readStr(charset, maxNum);
		result.byteOffsetS = byteOffsetS;
		//查找关键字的位置
		if (regex != null && !"".equals(regex)) {
			int startPos = 0;
			mSearchMatcher = Pattern.compile(regex).matcher(result.resultStr);
			while (startPos <= result.resultStr.length() && mSearchMatcher.find(startPos)) {
				int index = mSearchMatcher.start();
				LOG.E("LOG", "Find words:" + index);
				startPos = index + regex.length();
			}
		}
		return result;
	}

}
