package com.torbedor.iReader.share.sina;

/**
 * An authorization the Weibo page refused: its error name and code.
 */
public class SinaAuthError extends Exception {
	public final int errorCode;

	public SinaAuthError(String error, int errorCode) {
		super(error);
		this.errorCode = errorCode;
	}
}
