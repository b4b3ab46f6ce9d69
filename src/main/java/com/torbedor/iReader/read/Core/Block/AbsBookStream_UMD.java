/*
 * Base of the UMD converter: the open book file, the header values the records give, and the
 * writers of the stream cache that StreamParser_UMD.loadFromCache reads (an int 1, then per
 * chapter a record 9 followed by its 14-byte text block records 0). UMD numbers are little-endian.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class AbsBookStream_UMD {

	/** A span of the book file (a compressed text block or the cover). */
	public static class BlockIndex {
		public int offset;
		public int length;

		public BlockIndex(AbsBookStream_UMD owner) {
		}
	}

	/** A chapter: its offset in the text, its length and its title bytes (UTF-16LE). */
	public static class ChapterBlock extends BlockIndex {
		public byte[] data;

		public ChapterBlock(AbsBookStream_UMD owner) {
			super(owner);
		}
	}

	/** A content record of a picture book. */
	public static class RawBlock {
		public long offset;
		public int length;

		public RawBlock(AbsBookStream_UMD owner) {
		}
	}

	/** A chapter record of the cache: index, block position (high) and offset in it (low), title. */
	public static class AbsStream {
		public int type;
		public int offsetHigh;
		public int offsetLow;
		public int length;
		public byte[] data;

		public AbsStream(AbsBookStream_UMD owner) {
		}
	}

	protected String mFilePath;
	protected String mCacheFilePath;
	protected RandomAccessFile mRandomAccessFile;
	/** 1 text, 2 pictures. */
	public int mUmdType;
	protected int mBlockRandomCheck;
	protected int mContentLen;
	protected BlockIndex mUmdBookCover;

	public AbsBookStream_UMD(String filePath, String cachePathName) {
		mFilePath = filePath;
		mCacheFilePath = cachePathName + ".cache";
	}

	public abstract void streamParse() throws IOException;

	protected abstract void saveToCacheFile() throws IOException;

	public void close() throws IOException {
		if (mRandomAccessFile != null) {
			mRandomAccessFile.close();
			mRandomAccessFile = null;
		}
	}

	/** Reads the payload of a '#' record; every byte of it is consumed. */
	protected void readBasic(short tag, int tagLength) throws IOException {
		if (tagLength < 0) {
			throw new IOException("UMD Book Error");
		}
		int read = 0;
		switch (tag) {
		case 1:
			mUmdType = mRandomAccessFile.read();
			read = 1;
			break;
		case 11:
			if (tagLength >= 4) {
				mContentLen = Util.readInt(mRandomAccessFile);
				read = 4;
			}
			break;
		case 130:
			mUmdBookCover = new BlockIndex(this);
			mUmdBookCover.offset = -1;
			break;
		case 132:
			if (tagLength >= 4) {
				mBlockRandomCheck = Util.readInt(mRandomAccessFile);
				read = 4;
			}
			break;
		default:
			break;
		}
		mRandomAccessFile.skipBytes(tagLength - read);
	}

	protected void writeCover(byte[] data, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** Writes a chapter record whose text lies in blockCount segments. */
	protected void writeAbsStreamByChap(AbsStream stream, int chapterLen, int blockCount) throws IOException {
		writeChapRecord(((long) stream.offsetHigh << 32) + stream.offsetLow, stream, chapterLen, blockCount);
	}

	/** Writes a chapter record whose text lies in one segment, or two when it crosses a block. */
	protected boolean writeAbsStreamByChap(long offset, AbsStream stream, int chapterLen, boolean isTrimBlock) throws IOException {
		if (stream.data == null || chapterLen < 0) {
			return false;
		}
		writeChapRecord(offset, stream, chapterLen, isTrimBlock ? 2 : 1);
		return true;
	}

	private void writeChapRecord(long offset, AbsStream stream, int chapterLen, int blockCount) throws IOException {
		mRandomAccessFile.writeByte(9);
		mRandomAccessFile.writeInt(stream.type);
		mRandomAccessFile.writeLong(offset);
		mRandomAccessFile.writeInt(1);
		mRandomAccessFile.writeInt(stream.length);
		mRandomAccessFile.write(stream.data, 0, stream.length);
		mRandomAccessFile.writeByte(0);
		mRandomAccessFile.writeInt(blockCount * 14);
		mRandomAccessFile.writeInt(chapterLen);
	}

	/** Writes a text block record: first segment of the chapter, position, byte length. */
	protected boolean writeStreamTxt(long offset, int len, boolean isFirst) throws IOException {
		if (len < 0) {
			return false;
		}
		mRandomAccessFile.writeByte(0);
		mRandomAccessFile.writeBoolean(isFirst);
		mRandomAccessFile.writeLong(offset);
		mRandomAccessFile.writeInt(len);
		return true;
	}
}
