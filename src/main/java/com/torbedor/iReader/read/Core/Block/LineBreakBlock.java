/*
 * A forced line break, one unit long. With overwrite it only ends a line that has content, so
 * it never leaves an empty line.
 */
package com.torbedor.iReader.read.Core.Block;

import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.CoreContext;

public class LineBreakBlock extends AbsStreamBlock
{
	private final boolean mOverwrite;

	public LineBreakBlock(long startByte, boolean overwrite)
	{
		mStartByte = startByte;
		mOverwrite = overwrite;
	}

	@Override
	public int getLength()
	{
		return 1;
	}

	@Override
	public int buildAbsBlock(CoreContext ctx, Positon p, String searchWords, int len)
	{
		LinePaintBlockManager lines = ctx.mPainter.mLinePaintBlockManager;
		if (!mOverwrite || lines.mCurLine.getLineWidth() > 0)
		{
			lines.closeAndAddNewLinePaintBlock();
			ctx.mPainter.mX = 0;
		}
		return 1;
	}
}
