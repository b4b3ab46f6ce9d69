package com.torbedor.iReader.read.Font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/** One name record: platform, encoding, language, name id and where its string is. */
class NameRecord {
	int mPlatformID;
	int mEncodingID;
	int mLanguageID;
	int mNameID;
	int mStringLength;
	int mStringOffset;

	void read(RandomAccessFile in) throws IOException {
		mPlatformID = in.readUnsignedShort();
		mEncodingID = in.readUnsignedShort();
		mLanguageID = in.readUnsignedShort();
		mNameID = in.readUnsignedShort();
		mStringLength = in.readUnsignedShort();
		mStringOffset = in.readUnsignedShort();
	}

	/** Unicode and Windows strings are UTF-16BE; Macintosh Roman ones are read as Latin-1. */
	Charset getCharset() {
		return mPlatformID == 1 ? Charset.forName("ISO-8859-1") : Charset.forName("UTF-16BE");
	}
}
