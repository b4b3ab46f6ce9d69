/*
 * One block of a chapter's stream; mStartByte is where its bytes start in the book file (the upper
 * 32 bits name the file part, the lower the offset in it).
 */
package com.torbedor.iReader.read.Core.Block;

public abstract class AbsStreamBlock
{
	public long mStartByte;
}
