package com.torbedor.iReader.read.Font;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Offset table at the start of a font: sfnt version and the number of tables. */
class OffsetTable {
	int mTableCount;

	void read(RandomAccessFile in) throws IOException {
		in.readInt();
		mTableCount = in.readUnsignedShort();
		in.skipBytes(6);
	}
}
