/*
 * The style bits of an EBK3 text record, named as that parser reads them.
 */
package com.torbedor.iReader.read.Core.Block;

public class BlockAttribute extends TextStyle
{
	public BlockAttribute(short bits, boolean enabled)
	{
		super(bits, enabled);
	}

	public boolean isStyled()
	{
		return hasStyle();
	}

	public boolean hasFontName()
	{
		return hasFontFamily();
	}

	public boolean hasBackgroundColor()
	{
		return hasBackColor();
	}
}
