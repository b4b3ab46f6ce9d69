/*
 * Reads text from stream blocks under a switchable charset and measures string bytes; CoreContext
 * calls tryChangeCharset with each chapter's charset before building lines.
 */
package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.JNI.IJniFile;
import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Class.ReadResult;

public interface IReader {
	String getCharset();

	void setCharset(String charset);

	boolean tryChangeCharset(String charset);

	ReadResult readString(AbsStreamBlock sblock, String format, int maxLength, int maxByteLength);

	ReadResult readString(AbsStreamBlock sblock, int maxLength, int maxByteLength);

	public int getStrBytes(String source);

	public IJniFile getJniFile();
}
