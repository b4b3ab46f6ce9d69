/*
 * A run of text bytes in the book file: mStartByte and a byte length, read through the context's
 * reader and laid out into lines of the painter's width, a new line at each line feed. Offsets are
 * byte offsets in the block.
 */
package com.torbedor.iReader.read.Core.Block;

import android.graphics.Paint;

import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Class.AlignType;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.ReadResult;
import com.torbedor.iReader.read.Core.CoreContext;

public class SimpleTextBlock extends AbsStreamBlock
{
	private final int mLength;
	/** The block starts a paragraph: a new head line. */
	private boolean mNewParagraph;

	public SimpleTextBlock(boolean newParagraph, long startByte, int length)
	{
		mNewParagraph = newParagraph;
		mStartByte = startByte;
		mLength = length;
	}

	public void setFlag(boolean newParagraph)
	{
		setNewParagraph(newParagraph);
	}

	public void setNewParagraph(boolean newParagraph)
	{
		mNewParagraph = newParagraph;
	}

	@Override
	public int getLength()
	{
		return mLength;
	}

	@Override
	public boolean canSplitOffset()
	{
		return true;
	}

	@Override
	public boolean isTextType()
	{
		return true;
	}

	@Override
	public int buildAbsBlock(CoreContext ctx, Positon p, String searchWords, int len)
	{
		return layout(ctx, p, searchWords, len, null, null, AlignType.none, 0, 0);
	}

	/**
	 * Lays out len bytes from p with paint (null: the painter's text paint), lead space before the
	 * first character and trail space kept free at the right; returns the bytes read.
	 */
	protected int layout(CoreContext ctx, Positon p, String searchWords, int len, Paint paint, String link, AlignType align,
			float lead, float trail)
	{
		AbsPainter painter = ctx.mPainter;
		LinePaintBlockManager lines = painter.mLinePaintBlockManager;
		ReadResult r = ctx.mReader.readString(this, p.mOffset, len);
		if (r == null || r.resultStr == null)
			return 0;
		Paint tp = paint != null ? paint : AbsPainter.mTextPaint;
		float width = painter.getCanPaintWidth() - trail;
		float height = tp.getFontSpacing();
		String s = r.resultStr;
		int n = s.length();
		int[] offsets = new int[n + 1];
		offsets[0] = p.mOffset + r.byteOffsetS;
		for (int i = 0; i < n; i++)
		{
			// A surrogate pair is measured whole; its second half adds no bytes.
			boolean pair = Character.isHighSurrogate(s.charAt(i)) && i + 1 < n;
			offsets[i + 1] = offsets[i] + ctx.mReader.getStrBytes(s.substring(i, pair ? i + 2 : i + 1));
			if (pair)
			{
				i++;
				offsets[i + 1] = offsets[i];
			}
		}
		if (mNewParagraph && p.mOffset == 0 && lines.mCurLine.getLineWidth() > 0)
		{
			lines.closeAndAddNewLinePaintBlock();
			painter.mX = 0;
		}
		int runStart = 0;
		float runWidth = lead, indent = lead;
		for (int i = 0; i <= n; i++)
		{
			char c = i < n ? s.charAt(i) : '\n';
			if (i == n || c == '\n' || c == '\r')
			{
				addRun(lines, p, s, offsets, runStart, i, paint, link, align, searchWords, indent, runWidth, height);
				painter.mX += runWidth;
				runStart = i + 1;
				runWidth = indent = 0;
				if (i < n && c == '\n')
				{
					lines.closeAndAddNewLinePaintBlock();
					painter.mX = 0;
				}
				continue;
			}
			if (i == runStart && lines.mCurLine.mIsHeadLine && lines.mCurLine.getLineWidth() == 0)
				painter.mX = painter.mIndentWidth;
			float w = tp.measureText(s, i, i + 1);
			if (painter.mX + runWidth + w > width && painter.mX + runWidth > 0)
			{
				addRun(lines, p, s, offsets, runStart, i, paint, link, align, searchWords, indent, runWidth, height);
				lines.addNewLinePaintBlock(false);
				painter.mX = 0;
				runStart = i;
				runWidth = indent = 0;
			}
			runWidth += w;
		}
		return r.byteOffsetS + r.byteDataLen;
	}

	private static void addRun(LinePaintBlockManager lines, Positon p, String s, int[] offsets, int from, int to, Paint paint,
			String link, AlignType align, String searchWords, float indent, float width, float height)
	{
		if (to <= from)
			return;
		String text = s.substring(from, to);
		int[] o = new int[to - from + 1];
		System.arraycopy(offsets, from, o, 0, o.length);
		lines.addPaintBlock(new PaintBlock_Text(p.mChapIndex, p.mStreamBlockIndex, text, o, paint, link, align,
				searchWords != null && searchWords.length() > 0 && text.contains(searchWords), indent, width, height), false);
	}
}
