/*
 * A text record with style: size, colours, font, link, margins and alignment drawn with its own
 * paint. The margins of the record widen the lines it lays out.
 */
package com.torbedor.iReader.read.Core.Block;

import android.graphics.Paint;

import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Class.AlignType;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.CoreContext;

public class StyledTextBlock extends SimpleTextBlock
{
	private final com.torbedor.iReader.read.Core.Class.TextStyle mStyle = new com.torbedor.iReader.read.Core.Class.TextStyle();
	private String mLink;
	private AlignType mAlign = AlignType.none;

	public StyledTextBlock(TextStyle style, long startByte, int length)
	{
		super(false, startByte, length);
	}

	/** Font size as tenths added to the base size: 5 draws at 1.5 times. */
	public void setFontSize(byte size)
	{
		mStyle.setFontSizeIncrease(size / 10f);
	}

	public void setLink(String link)
	{
		mLink = link;
	}

	public void setTextColor(int color)
	{
		mStyle.setFontColor(color);
	}

	public void setBackColor(int color)
	{
		mStyle.setBgColor(color);
	}

	public void setBackgroundColor(int color)
	{
		setBackColor(color);
	}

	public void setFontFamily(String family)
	{
		mStyle.setFontFamily(family);
	}

	public void setFontName(String name)
	{
		setFontFamily(name);
	}

	/** 0 none, 1 left, 2 right, 3 center (AlignType's order); other values leave none. */
	public void setAlign(byte align)
	{
		mAlign = align >= 0 && align < AlignType.values().length ? AlignType.values()[align] : AlignType.none;
	}

	@Override
	public int buildAbsBlock(CoreContext ctx, Positon p, String searchWords, int len)
	{
		LinePaintBlockManager lines = ctx.mPainter.mLinePaintBlockManager;
		Paint paint = mStyle.getPaint(new Paint(Paint.ANTI_ALIAS_FLAG), AbsPainter.mTextPaint);
		int first = lines.mLines.size() - 1;
		int n = layout(ctx, p, searchWords, len, paint, mLink, mAlign, p.mOffset == 0 ? mMarginLeft : 0, mMarginRight);
		for (int i = Math.max(first, 0); i < lines.mLines.size(); i++)
		{
			LinePaintBlock line = lines.mLines.get(i);
			line.mMarginTop = Math.max(line.mMarginTop, mMarginTop);
			line.mMarginBottom = Math.max(line.mMarginBottom, mMarginBottom);
		}
		return n;
	}
}
