/*
 * One block of a chapter's stream; mStartByte is where its bytes start in the book file (the upper
 * 32 bits name the file part, the lower the offset in it).
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.CoreContext;

public abstract class AbsStreamBlock
{
	public long mStartByte;
	/** Room the block keeps around what it lays out (records with style or pictures). */
	protected int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;

	/** Units (characters, images) the block holds; offsets run from 0 to getLength() - 1. */
	public abstract int getLength();

	/** False for a block that is one whole (an image): a position inside it goes to its start. */
	public boolean canSplitOffset()
	{
		return false;
	}

	/** Whether the block holds text that search reads. */
	public boolean isTextType()
	{
		return false;
	}

	/**
	 * Lays out len units from position p into the context's painter as paint blocks, marking
	 * searchWords, and returns how many units it laid out.
	 */
	public abstract int buildAbsBlock(CoreContext ctx, Positon p, String searchWords, int len);

	public void setMarginLeft(byte margin)
	{
		mMarginLeft = margin;
	}

	public void setMarginTop(byte margin)
	{
		mMarginTop = margin;
	}

	public void setMarginRight(byte margin)
	{
		mMarginRight = margin;
	}

	public void setMarginBottom(byte margin)
	{
		mMarginBottom = margin;
	}

	public void setPaddingLeft(byte padding)
	{
		setMarginLeft(padding);
	}

	public void setPaddingTop(byte padding)
	{
		setMarginTop(padding);
	}

	public void setPaddingRight(byte padding)
	{
		setMarginRight(padding);
	}

	public void setPaddingBottom(byte padding)
	{
		setMarginBottom(padding);
	}
}
