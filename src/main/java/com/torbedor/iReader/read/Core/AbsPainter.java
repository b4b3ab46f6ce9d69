/*
 * Base of the painters: holds the laid-out lines, the layout cursor (mX, mY, whether the next line
 * starts a paragraph) and the render settings, and measures lines for paging.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.read.Core.Block.AbsPaintBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlockManager;
import com.torbedor.iReader.read.Core.Class.AlignType;
import com.torbedor.iReader.read.Core.Class.HighLightResult;

public abstract class AbsPainter implements IPainter {

	public static Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LinePaintBlockManager mLinePaintBlockManager;
	public RenderConfig mRenderCfg;
	public float mX, mY;
	public boolean mCurLineIsHeadLine = true;
	public int mLastPTextStreamBlockIndex = -1;
	/** Pages side by side on one screen. */
	protected int mPageNum = 1;
	/** Paints of selections and of styled text. */
	public Paint mHighLightPaint, mStylePaint;
	/** Screen size in pixels and the page bitmaps of that size. */
	protected float mWidth, mHeight;
	protected Bitmap mFrontBitmap, mBackBitmap;
	/** The highlight drawn under the page (getHighlightPicture). */
	protected Picture mPicture;
	/** Whether the page last drawn holds a zoomable picture or a link. */
	public boolean mHasZoomPaintBlock, mHasLinkPaintBlock;
	/** The indent of a paragraph's first line: two characters of the text size. */
	public float mIndentWidth;
	/** The most height spread onto each line of a page that does not fill it. */
	protected float mMaxFixH = 8;
	/** Top of the painted area in the scroll's coordinates. */
	public int mTop;
	/** Makes the background picture; mBgDrawableSrc is the path it was made from. */
	protected BitmapMgr.BitmapCreate mBGBitmapCreater;
	protected String mBgDrawableSrc;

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
		if (mRenderCfg.getFontSize() > 0) {
			mTextPaint.setTextSize(mRenderCfg.getFontSize());
		}
		mIndentWidth = mTextPaint.getTextSize() * 2;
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

	public Bitmap getFrontBitmap() {
		return mFrontBitmap;
	}

	public Bitmap getBackBitmap() {
		return mBackBitmap;
	}

	/** Space under the baseline of a line's text. */
	public int getLineSpace() {
		return (int) Math.ceil(mTextPaint.descent());
	}

	/** Where a line starts: centred or right-aligned in the free width, else indented when it starts a paragraph. */
	public float getDrawLeftX(LinePaintBlock line) {
		AlignType align = line.getAlign();
		float free = getCanPaintWidth() - line.getLineWidth();
		if (align.isCenter()) {
			return free / 2;
		}
		if (align.isRight()) {
			return free;
		}
		return line.mIsHeadLine && !align.isLeft() ? mIndentWidth : 0;
	}

	/** The background picture, decoded from the configured path at the screen's size. */
	protected void initBGBitmapCreater() {
		mBGBitmapCreater = new BitmapMgr.BitmapCreate() {
			@Override
			public Bitmap createBitmap() {
				mBgDrawableSrc = mRenderCfg.getBgImgPath();
				Bitmap src = BitmapFactory.decodeFile(mBgDrawableSrc);
				return src == null || mWidth <= 0 || mHeight <= 0 ? src
						: Bitmap.createScaledBitmap(src, (int) mWidth, (int) mHeight, true);
			}
		};
	}

	public Picture getHighlightPicture() {
		if (mPicture == null) {
			mPicture = new Picture();
		}
		return mPicture;
	}

	/** Highlights the whole line; see drawHighLightLineX. */
	public HighLightResult drawHighLightLine(Canvas canvas, LinePaintBlock line, IReader reader) {
		return drawHighLightLineX(canvas, line, 0, 0, 3, reader);
	}

	/**
	 * Highlights part of a line onto canvas (bitmap coordinates) and returns what it covers, or
	 * null: mode 0 from x1 to the line's end, 1 from its start to x2, 2 from x1 to x2, any other
	 * the whole line. x1 and x2 are in the page's content coordinates.
	 */
	public HighLightResult drawHighLightLineX(Canvas canvas, LinePaintBlock line, int x1, int x2, int mode, IReader reader) {
		int left = mode == 0 || mode == 2 ? x1 : Integer.MIN_VALUE;
		int right = mode == 1 || mode == 2 ? x2 : Integer.MAX_VALUE;
		HighLightResult all = null;
		for (Object o : line.mPaintBlocks) {
			AbsPaintBlock block = (AbsPaintBlock) o;
			Rect rect = new Rect(left, (int) block.mTop, right, (int) (block.mTop + block.getPaintHeight()));
			HighLightResult r = block.getPaintWidth() > 0 ? block.highLight_Rect(mTextPaint, rect, reader) : null;
			if (r == null) {
				continue;
			}
			Point p1 = fixForBitmapPoint(r.mPoints.mPoint1);
			Point p2 = fixForBitmapPoint(r.mPoints.mPoint2);
			canvas.drawRect(p1.x, p1.y, p2.x, p2.y, mHighLightPaint);
			if (all == null) {
				all = r;
			} else {
				all.mString += r.mString;
				all.mPosition.setPosition(false, r.mPosition.getPosition(false));
				all.mPoints.mPoint2 = r.mPoints.mPoint2;
			}
		}
		return all;
	}

	/** Screen point to the page's content coordinates (fixForRenderPoint), and back to bitmap or screen ones. */
	public abstract Point fixForRenderPoint(Page page, Point pt);

	public abstract Point fixForBitmapPoint(Point pt);

	public abstract Point fixForScreenPoint(Point pt);

	/** Heights and tops of the info bars above and below the text. */
	public abstract int getInforBarTopH();

	public abstract int getInforBarBottomH();

	public abstract int getInforBarTop();

	public abstract int getInforBarBottom();

	protected abstract int getPaddingLeft();

	protected abstract int getPaddingTop();

	protected abstract int getPaddingRight();

	protected abstract int getPaddingBottom();

	protected abstract int getMarginLeft();

	protected abstract int getMarginTop();

	protected abstract int getMarginRight();

	protected abstract int getMarginBottom();
}
