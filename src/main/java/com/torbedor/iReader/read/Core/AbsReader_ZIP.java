/*
 * Reads decoded text from a file reached through an IJniFile, keeping a window of up to 64 KB in
 * the charset reader's buffer. readString turns block start plus offset into a position relative
 * to the file's current position. It reloads the window with readBuffer when the block's upper 32
 * bits differ from getFileOffset() or when the position falls outside the window. It then seeks
 * and decodes as the in-memory reader does. setCharset replaces the charset name and the charset
 * reader together.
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

import java.nio.ByteBuffer;
import java.util.regex.Matcher;

public abstract class AbsReader_ZIP implements IReader {
	/**
	 * Number of bytes requested from readBuffer on each window reload.
	 */
	protected final int BUFFER_SIZE = 64 * 1024;
	protected String mCharsetName;
	protected IJniFile mJniFile;
	protected AbsCharsetReader_ByteBuffer mCharsetReader;
	protected Matcher mSearchMatcher;

	public AbsReader_ZIP(IJniFile jniFile, String charset) {
		mCharsetName = charset;
		mJniFile = jniFile;
		// The new reader has no buffer yet; the first readString must load one.
		mCharsetReader = createCharsetReader(charset);
	}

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
		return mCharsetName;
	}

	@Override
	public IJniFile getJniFile() {
		return mJniFile;
	}

	@Override
	public int getStrBytes(String source) {
		if (source == null || source.length() == 0) {
			return 0;
		}
		int nResult = 0;
		try {
			nResult = icu.strByteLen(source, mCharsetName, source.length() * 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nResult;
	}

	@Override
	public ReadResult readString(AbsStreamBlock block, int offSet, int maxNum) {
		long startPos = block.mStartByte;
		// readpos is taken relative to getCurrentPosition(), which the code uses as the index of
		// the window's first byte.
		int readpos = (int) (startPos + offSet - mJniFile.getCurrentPosition());
		// The upper 32 bits of mStartByte are compared with getFileOffset(); for example,
		// mStartByte 0x200000100 gives 2. After a reload the buffer's capacity becomes the window
		// length. readpos is then recomputed because the read changes getCurrentPosition().
		if ((mJniFile.getFileOffset() != (block.mStartByte >> 32))
				|| (readpos >= mCharsetReader.mMapBufferLen) || readpos < 0) {
			ByteBuffer buffer = mJniFile.readBuffer(startPos + offSet, BUFFER_SIZE);
			mCharsetReader.mMapBuffer = buffer;
			mCharsetReader.mMapBufferLen = buffer.capacity();
			readpos = (int) (startPos + offSet - mJniFile.getCurrentPosition());
		}
		int startGet = mCharsetReader.seek(readpos);
		int byteOffsetS = startGet - readpos;
		maxNum -= byteOffsetS;
		ReadResult result = mCharsetReader.readStr(mCharsetName, maxNum);
		result.byteOffsetS = byteOffsetS;
		return result;
	}

	@Override
	public ReadResult readString(AbsStreamBlock block, String regex,
			int offSet, int maxNum) {
		// The regex argument is not used, and the result matches the other overload.
		long startPos = block.mStartByte + offSet;
		int readpos = (int) (startPos - mJniFile.getCurrentPosition());
		// This overload also reloads when the position lies before the window (readpos < 0).
		if ((mJniFile.getFileOffset() != (block.mStartByte >> 32))
				|| (readpos >= mCharsetReader.mMapBufferLen) || readpos < 0) {
			ByteBuffer buffer = mJniFile.readBuffer(startPos, BUFFER_SIZE);
			mCharsetReader.mMapBuffer = buffer;
			mCharsetReader.mMapBufferLen = buffer.capacity();
			readpos = (int) (startPos - mJniFile.getCurrentPosition());
		}
		mCharsetReader.seek(readpos);
		int startGet = 0;
		startGet = mCharsetReader.seek(readpos);
		int byteOffsetS = startGet - readpos;
		maxNum -= byteOffsetS;
		ReadResult result = mCharsetReader.readStr(mCharsetName, maxNum);
		result.byteOffsetS = byteOffsetS;
		return result;
	}

	@Override
	public void setCharset(String charset) {
		mCharsetName = charset;
		// The fresh reader replaces the old one, so the old window goes with it.
		mCharsetReader = createCharsetReader(charset);
	}

	@Override
	public boolean tryChangeCharset(String newCharset) {
		if (newCharset != null) {
			if (newCharset.equals(mCharsetName) == false) {
				setCharset(newCharset);
				return true;
			}
		}
		return false;
	}

}
