/*
 * A text record whose style bits are empty: plain text that starts paragraphs indented.
 */
package com.torbedor.iReader.read.Core.Block;

public class BasicTextBlock extends SimpleTextBlock
{
	public BasicTextBlock(TextStyle style, long startByte, int length)
	{
		super(false, startByte, length);
	}
}
