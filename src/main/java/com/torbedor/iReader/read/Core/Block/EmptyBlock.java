/*
 * A record with no content: it holds no units and lays out nothing.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.CoreContext;

public class EmptyBlock extends AbsStreamBlock
{
	public EmptyBlock(long startByte)
	{
		mStartByte = startByte;
	}

	@Override
	public int getLength()
	{
		return 0;
	}

	@Override
	public int buildAbsBlock(CoreContext ctx, Positon p, String searchWords, int len)
	{
		return 0;
	}
}
