/*
 * An EBK3 text record without style: plain text.
 */
package com.torbedor.iReader.read.Core.Block;

public class PlainTextBlock extends BasicTextBlock
{
	public PlainTextBlock(BlockAttribute attribute, long startByte, int length)
	{
		super(attribute, startByte, length);
	}
}
