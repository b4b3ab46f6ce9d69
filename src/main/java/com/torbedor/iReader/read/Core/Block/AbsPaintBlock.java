/*
 * One laid-out piece of a line (a run of text, an image, a chapter mark): its size, where in the
 * book it comes from, how it may be shown, how it draws itself and what a selection over it hits.
 */
package com.torbedor.iReader.read.Core.Block;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.torbedor.iReader.read.Core.Class.AlignType;
import com.torbedor.iReader.read.Core.Class.HighLightResult;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.ReaderPosition;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.Core.IReader;

import java.io.InputStream;

public abstract class AbsPaintBlock
{
	protected boolean mHasSearchWords;
	/** Top left corner where the block was last drawn, in the page's content coordinates. */
	public float mLeft, mTop;
	protected AlignType mAlignType = AlignType.none;
	/** The stream block the paint block was laid out from and its position there (set for pictures). */
	public Source mBlock;

	public static class Source
	{
		public AbsStreamBlock mStreamBlock;
		public Positon mPosition;
	}

	/** The bytes of the block's picture; null for a block that shows none. */
	public InputStream getImageInputStream()
	{
		return null;
	}

	public boolean getHasSearchWords()
	{
		return mHasSearchWords;
	}

	public AlignType getAlignType()
	{
		return mAlignType;
	}

	public abstract boolean canAlignCenter_SingleInline();

	public abstract boolean canAlignCenter_SingleInPage();

	public abstract boolean canGotoLink();

	public abstract boolean canShowByImg();

	public abstract boolean canShowTip();

	public abstract boolean canZoom();

	public abstract void drawToCanvas(Canvas canvas, Paint p, float x, float y);

	public abstract String getPaintBlockLinkUrl();

	public abstract String getPaintBlockText();

	/** The note a block shows when tapped (canShowTip); none by default. */
	public String getPaintBlockTipString()
	{
		return null;
	}

	public abstract int getPaintChap();

	public abstract int getPaintChapStreamBlockIndex();

	public abstract float getPaintHeight();

	/**
	 * firstOrLast true gives the offset just past the block's last unit (where the next block's
	 * text starts), false that of its first.
	 */
	public abstract int getPaintOffset(boolean firstOrLast, IReader mainEngine);

	public abstract float getPaintWidth();

	public abstract TwoPoint getRect_HPoint(Paint p, Point point);

	public abstract TwoPoint getRect_HRect(Paint p, Rect rect);

	public abstract HighLightResult highLight_Point(Paint p, Point point, IReader mainEngine);

	public abstract HighLightResult highLight_Position(Paint p, ReaderPosition startPosition, IReader mainEngine);

	public abstract HighLightResult highLight_Rect(Paint p, Rect rect, IReader mainEngine);

	public abstract void setPaintHeight(float height);

	public abstract void setPaintWidth(float width);
}
