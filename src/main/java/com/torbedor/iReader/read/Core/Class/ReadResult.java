/*
 * What one read of a text stream gave: the decoded string, how many bytes it took and how
 * many it skipped first.
 */
package com.torbedor.iReader.read.Core.Class;

public class ReadResult
{
	public String resultStr;
	public int byteDataLen;
	/** Bytes skipped at the start to reach a whole character. */
	public int byteOffsetS;
}
