/*
 * A run of text laid out on one line: its characters, the byte offset of each in its stream block,
 * and the paint that draws it (null: the painter's). Selection works character by character.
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

public class PaintBlock_Text extends AbsPaintBlock
{
	private final int mChap, mBlockIndex;
	protected final String mText;
	/** mOffsets[i] is where character i starts; mOffsets[length] is one past the last byte. */
	private final int[] mOffsets;
	protected final Paint mPaint;
	private final String mLink;
	/** Space before the first character (its record's left margin), part of the width. */
	private final float mIndent;
	private float mWidth, mHeight;

	public PaintBlock_Text(int chap, int blockIndex, String text, int[] offsets, Paint paint, String link,
			AlignType align, boolean hasSearchWords, float indent, float width, float height)
	{
		mChap = chap;
		mBlockIndex = blockIndex;
		mText = text;
		mOffsets = offsets;
		mPaint = paint;
		mLink = link;
		mAlignType = align;
		mHasSearchWords = hasSearchWords;
		mIndent = indent;
		mWidth = width;
		mHeight = height;
	}

	@Override
	public boolean canAlignCenter_SingleInline()
	{
		return false;
	}

	@Override
	public boolean canAlignCenter_SingleInPage()
	{
		return false;
	}

	@Override
	public boolean canGotoLink()
	{
		return mLink != null;
	}

	@Override
	public boolean canShowByImg()
	{
		return false;
	}

	@Override
	public boolean canShowTip()
	{
		return false;
	}

	@Override
	public boolean canZoom()
	{
		return false;
	}

	@Override
	public void drawToCanvas(Canvas canvas, Paint p, float x, float y)
	{
		Paint paint = mPaint != null ? mPaint : p;
		mLeft = x;
		mTop = y + paint.descent() - mHeight;
		canvas.drawText(mText, x + mIndent, y, paint);
	}

	@Override
	public String getPaintBlockLinkUrl()
	{
		return mLink;
	}

	@Override
	public String getPaintBlockText()
	{
		return mText;
	}

	@Override
	public int getPaintChap()
	{
		return mChap;
	}

	@Override
	public int getPaintChapStreamBlockIndex()
	{
		return mBlockIndex;
	}

	@Override
	public float getPaintHeight()
	{
		return mHeight;
	}

	@Override
	public int getPaintOffset(boolean firstOrLast, IReader mainEngine)
	{
		return firstOrLast ? mOffsets[mOffsets.length - 1] : mOffsets[0];
	}

	@Override
	public float getPaintWidth()
	{
		return mWidth;
	}

	@Override
	public void setPaintHeight(float height)
	{
		mHeight = height;
	}

	@Override
	public void setPaintWidth(float width)
	{
		mWidth = width;
	}

	/** x of the left edge of character i, from the block's left. */
	private float charX(Paint p, int i)
	{
		return mIndent + (mPaint != null ? mPaint : p).measureText(mText, 0, i);
	}

	/** Index of the character under x, or -1 when x is beside the block. */
	private int charAt(Paint p, float x)
	{
		if (x < mLeft || x >= mLeft + mWidth)
			return -1;
		for (int i = 1; i <= mText.length(); i++)
		{
			if (x < mLeft + charX(p, i))
				return i - 1;
		}
		return mText.length() - 1;
	}

	private boolean inRows(int top, int bottom)
	{
		return bottom >= mTop && top < mTop + mHeight;
	}

	private TwoPoint rect(Paint p, int from, int to)
	{
		TwoPoint tp = new TwoPoint();
		tp.mPoint1 = new Point((int) (mLeft + charX(p, from)), (int) mTop);
		tp.mPoint2 = new Point((int) (mLeft + charX(p, to + 1)), (int) (mTop + mHeight));
		return tp;
	}

	/** Characters from..to (inclusive) as a selection. */
	private HighLightResult result(Paint p, int from, int to)
	{
		HighLightResult r = new HighLightResult();
		r.mString = mText.substring(from, to + 1);
		r.mPosition = new ReaderPosition();
		r.mPosition.setPosition(true, position(from));
		r.mPosition.setPosition(false, position(to));
		r.mPoints = rect(p, from, to);
		return r;
	}

	private Positon position(int i)
	{
		Positon pos = new Positon();
		pos.mChapIndex = mChap;
		pos.mStreamBlockIndex = mBlockIndex;
		pos.mOffset = mOffsets[i];
		return pos;
	}

	@Override
	public TwoPoint getRect_HPoint(Paint p, Point point)
	{
		int i = inRows(point.y, point.y) ? charAt(p, point.x) : -1;
		return i < 0 ? null : rect(p, i, i);
	}

	@Override
	public TwoPoint getRect_HRect(Paint p, Rect rect)
	{
		HighLightResult r = highLight_Rect(p, rect, null);
		return r == null ? null : r.mPoints;
	}

	@Override
	public HighLightResult highLight_Point(Paint p, Point point, IReader mainEngine)
	{
		int i = inRows(point.y, point.y) ? charAt(p, point.x) : -1;
		return i < 0 ? null : result(p, i, i);
	}

	@Override
	public HighLightResult highLight_Position(Paint p, ReaderPosition startPosition, IReader mainEngine)
	{
		int from = -1, to = -1;
		for (int i = 0; i < mText.length(); i++)
		{
			if (startPosition.isPosInReaderPosition(position(i)))
			{
				if (from < 0)
					from = i;
				to = i;
			}
		}
		return from < 0 ? null : result(p, from, to);
	}

	@Override
	public HighLightResult highLight_Rect(Paint p, Rect rect, IReader mainEngine)
	{
		if (!inRows(rect.top, rect.bottom))
			return null;
		int from = -1, to = -1;
		for (int i = 0; i < mText.length(); i++)
		{
			float mid = mLeft + (charX(p, i) + charX(p, i + 1)) / 2;
			if (mid >= rect.left && mid <= rect.right)
			{
				if (from < 0)
					from = i;
				to = i;
			}
		}
		return from < 0 ? null : result(p, from, to);
	}
}
