package com.torbedor.iReader.read.Font;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Header of the 'name' table: format, record count and where the strings are stored. */
class NameTableHeader {
	int mNameRecordCount;
	int mStorageOffset;

	void read(RandomAccessFile in) throws IOException {
		in.readUnsignedShort();
		mNameRecordCount = in.readUnsignedShort();
		mStorageOffset = in.readUnsignedShort();
	}
}
