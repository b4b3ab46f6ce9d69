/*
 * The style bits of an image record: which optional fields follow it.
 */
package com.torbedor.iReader.read.Core.Block;

public class ImageStyle
{
	private final int mBits;

	public ImageStyle(short bits)
	{
		mBits = bits;
	}

	private boolean has(int bit)
	{
		return (mBits & bit) != 0;
	}

	public boolean hasSize()
	{
		return has(1);
	}

	public boolean hasAlign()
	{
		return has(2);
	}

	public boolean hasAlignment()
	{
		return hasAlign();
	}

	public boolean hasMargins()
	{
		return has(4);
	}

	public boolean hasPadding()
	{
		return hasMargins();
	}

	public boolean hasNote()
	{
		return has(8);
	}

	public boolean hasLink()
	{
		return has(16);
	}

	public boolean hasSource()
	{
		return has(32);
	}

	public boolean hasTitle()
	{
		return has(64);
	}
}
