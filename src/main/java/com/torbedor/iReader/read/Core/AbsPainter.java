/*
 * Base of the painters: holds the laid-out lines, the layout cursor (mX, mY, whether the next line
 * starts a paragraph) and the render settings, and measures lines for paging.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.torbedor.iReader.read.Core.Block.LinePaintBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlockManager;

public abstract class AbsPainter implements IPainter {

	public static Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LinePaintBlockManager mLinePaintBlockManager;
	public RenderConfig mRenderCfg;
	public float mX, mY;
	public boolean mCurLineIsHeadLine = true;
	public int mLastPTextStreamBlockIndex = -1;
	/** Pages side by side on one screen. */
	protected int mPageNum = 1;

	public int getPageNum() {
		return mPageNum;
	}

	/**
	 * A line at the top of a page drops the space above it.
	 */
	public float getDrawLineHeight(LinePaintBlock line, boolean pageTop) {
		float h = line.getLineHeight();
		return pageTop ? h - line.mMarginTop : h;
	}

	public void applyRenderConfig() {
		mTextPaint.setColor(mRenderCfg.getFontColor());
		mTextPaint.setTypeface(TextUtils.isEmpty(mRenderCfg.fontFamily) ? Typeface.DEFAULT
				: Typeface.create(mRenderCfg.fontFamily, Typeface.NORMAL));
	}

	/**
	 * Moves the layout cursor back to the top left, before a chapter's first line.
	 */
	public void restPainter() {
		mX = 0;
		mY = 0;
		mCurLineIsHeadLine = true;
		mLastPTextStreamBlockIndex = -1;
	}
}
