/*
 * The style bits a cache record gives a run of text: which optional fields follow the record.
 */
package com.torbedor.iReader.read.Core.Block;

public class TextStyle
{
	static final int FONT_SIZE = 1, LINK = 2, TEXT_COLOR = 4, BACK_COLOR = 8, FONT_FAMILY = 16, MARGINS = 32, ALIGN = 64;

	private final int mBits;

	/** enabled false: the bits are not read, the text is plain. */
	public TextStyle(short bits, boolean enabled)
	{
		mBits = enabled ? bits : 0;
	}

	private boolean has(int bit)
	{
		return (mBits & bit) != 0;
	}

	public boolean hasStyle()
	{
		return mBits != 0;
	}

	public boolean hasFontSize()
	{
		return has(FONT_SIZE);
	}

	public boolean hasLink()
	{
		return has(LINK);
	}

	public boolean hasTextColor()
	{
		return has(TEXT_COLOR);
	}

	public boolean hasBackColor()
	{
		return has(BACK_COLOR);
	}

	public boolean hasFontFamily()
	{
		return has(FONT_FAMILY);
	}

	public boolean hasMargins()
	{
		return has(MARGINS);
	}

	public boolean hasAlign()
	{
		return has(ALIGN);
	}
}
