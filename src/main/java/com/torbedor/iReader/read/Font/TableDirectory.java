package com.torbedor.iReader.read.Font;

import java.io.IOException;
import java.io.RandomAccessFile;

/** One entry of the table directory: tag, checksum, offset and length. */
class TableDirectory {
	byte[] mTags = new byte[4];
	long mOffset;
	long mLength;

	void read(RandomAccessFile in) throws IOException {
		in.readFully(mTags);
		in.readInt();
		mOffset = in.readInt() & 0xffffffffL;
		mLength = in.readInt() & 0xffffffffL;
	}
}
