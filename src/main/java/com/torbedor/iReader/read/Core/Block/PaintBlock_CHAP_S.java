/*
 * Represents a chapter marker block that carries only a chapter index. Everything else is inert:
 * it draws nothing, has zero size and offsets, reports no text or link, refuses every display
 * capability, and returns null for all hit-test and highlight queries. Only getPaintChap exposes
 * real state.
 */
package com.torbedor.iReader.read.Core.Block;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.torbedor.iReader.read.Core.Class.HighLightResult;
import com.torbedor.iReader.read.Core.Class.ReaderPosition;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.Core.IReader;

public class PaintBlock_CHAP_S extends AbsPaintBlock
{
	/**
	 * Fixed at construction and returned unchanged by getPaintChap; no setter exists.
	 */
	private int chapIndex;

	public PaintBlock_CHAP_S(int chapIndex)
	{
		this.chapIndex = chapIndex;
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
		return false;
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

	/**
	 * Intentionally empty, so placing this block on a page produces no pixels.
	 */
	@Override
	public void drawToCanvas(Canvas canvas, Paint p, float x, float y)
	{
	}

	@Override
	public String getPaintBlockLinkUrl()
	{
		return null;
	}

	@Override
	public String getPaintBlockText()
	{
		return null;
	}

	@Override
	public int getPaintChap()
	{
		return chapIndex;
	}

	@Override
	public int getPaintChapStreamBlockIndex()
	{
		return 0;
	}

	/**
	 * Zero height and width, together with the ignored setters, mean layout code never reserves
	 * space for this block.
	 */
	@Override
	public float getPaintHeight()
	{
		return 0;
	}

	@Override
	public int getPaintOffset(boolean firstOrLast, IReader mainEngine)
	{
		return 0;
	}

	@Override
	public float getPaintWidth()
	{
		return 0;
	}

	@Override
	public TwoPoint getRect_HPoint(Paint p, Point point)
	{
		return null;
	}

	@Override
	public TwoPoint getRect_HRect(Paint p, Rect rect)
	{
		return null;
	}

	/**
	 * All three highlight variants return null, so selection never yields a result inside this
	 * block.
	 */
	@Override
	public HighLightResult highLight_Point(Paint p, Point point, IReader mainEngine)
	{
		return null;
	}

	@Override
	public HighLightResult highLight_Position(Paint p, ReaderPosition startPosition, IReader mainEngine)
	{
		return null;
	}

	@Override
	public HighLightResult highLight_Rect(Paint p, Rect rect, IReader mainEngine)
	{
		return null;
	}

	@Override
	public void setPaintHeight(float height)
	{
	}

	@Override
	public void setPaintWidth(float width)
	{
	}
}
