package com.torbedor.iReader.read.Font;

/** A font file could not be read: the error code says why (I/O, or not a TTC collection). */
public class FontException extends Exception {
	public static final int ERR_IO_EXCEPTION = 1;
	public static final int ERR_TTC_TAG_EXCEPTION = 2;

	private final int mErrCode;
	private final int mErrData;

	public FontException(String msg, int errCode, int errData) {
		super(msg);
		mErrCode = errCode;
		mErrData = errData;
	}

	public int getErrCode() {
		return mErrCode;
	}
}
