package com.torbedor.iReader.read.Font;

import java.io.IOException;
import java.io.RandomAccessFile;

/** TTC header: 'ttcf', version, font count and the offset of each font's offset table. */
class TTCHeader {
	int mFontCount;
	long[] mFontOffsetTables = new long[0];

	void read(RandomAccessFile in) throws IOException, FontException {
		byte[] tag = new byte[4];
		in.readFully(tag);
		if (tag[0] != 't' || tag[1] != 't' || tag[2] != 'c' || tag[3] != 'f') {
			throw new FontException("not a ttc file", FontException.ERR_TTC_TAG_EXCEPTION, 0);
		}
		in.readInt();
		mFontCount = in.readInt();
		int n = (int) Math.max(0, Math.min(mFontCount, (in.length() - in.getFilePointer()) / 4));
		mFontOffsetTables = new long[n];
		for (int i = 0; i < n; i++) {
			mFontOffsetTables[i] = in.readInt() & 0xffffffffL;
		}
	}
}
