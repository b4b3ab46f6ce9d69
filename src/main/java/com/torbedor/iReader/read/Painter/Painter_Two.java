/*
 * Lays out the reader as a two-page spread: the screen shows a background, a mirrored edge strip
 * on the left, a spine in the middle and an edge strip on the right, while the page text is drawn
 * into an off-screen bitmap placed at the margin offset. drawPageToCanvas fills the left column
 * with lines from the shared LinePaintBlockManager, starting at page.mStartLineIndex, until half
 * the paintable height is used, then continues in a right column. It records each line's y and
 * stream position into the Page. Every size is derived from mWidth/mHeight, set in prepareBitmap,
 * and from mRenderCfg, so both must be present before any draw call.
 */
package com.torbedor.iReader.read.Painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.BookEffect.ITimeMenu;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.read.AutoScroll.IAutoScroll;
import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Block.AbsPaintBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlockManager;
import com.torbedor.iReader.read.Core.Class.AlignType;
import com.torbedor.iReader.read.Core.Class.Information;
import com.torbedor.iReader.read.Core.Class.RenderArea;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

/**
 * Page count is 2, and the render height is doubled while the render width is halved, so the
 * per-column text height equals one screen's usable height.
 */
public class Painter_Two extends AbsPainter
{
	/**
	 * Draws the info bars; both drawInfoBar methods delegate here.
	 */
	InfoBar_Two		mInfoBar;

	public Painter_Two()
	{
		mPageNum = 2;
		mCurLineIsHeadLine = true;
		mLinePaintBlockManager = new LinePaintBlockManager();

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setLinearText(false);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		
		mHighLightPaint = new Paint();
		mHighLightPaint.setColor(0x552E4F51);

		mStylePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStylePaint.setLinearText(false);
		mStylePaint.setTextAlign(Paint.Align.LEFT);

		mInfoBar = new InfoBar_Two();
	}

	@Override
	public void prepareBitmap(int width, int height)
	{
		this.mWidth = width;
		this.mHeight = height;

		if (mFrontBitmap != null && !mFrontBitmap.isRecycled())
			mFrontBitmap.recycle();
		if (mBackBitmap != null && !mBackBitmap.isRecycled())
			mBackBitmap.recycle();

		// Two ARGB_8888 bitmaps (4 bytes per pixel) of the screen size minus the left/right and
		// top/bottom margins; the old ones are recycled first, so any reference still held to them
		// becomes unusable.
		mFrontBitmap = Bitmap.createBitmap(getBitmapWidth(), getBitmapHeight(), Bitmap.Config.ARGB_8888);
		mBackBitmap = Bitmap.createBitmap(getBitmapWidth(), getBitmapHeight(), Bitmap.Config.ARGB_8888);
	}

	/** 设置新的渲染器设置 */
	@Override
	public void setRenderConfig(RenderConfig cfg)
	{
		mRenderCfg = cfg;
		applyRenderConfig();
	}

	@Override
	public void drawBgToScreen(SurfaceHolder holder)
	{
		Canvas holderCanvas = null;
		try
		{
			holderCanvas = holder.lockCanvas(null);
			if (holderCanvas != null)
			{
				// Order matters: background first, then the edge strips and the spine on top; the
				// spine is drawn in bitmap coordinates, hence the margin translate.
				drawBg(holderCanvas);
				drawLeft(holderCanvas);
				holderCanvas.save();
				holderCanvas.translate(getMarginLeft(), getMarginTop());
				drawMiddle(holderCanvas);
				holderCanvas.restore();
				drawRight(holderCanvas);
			}
		} finally
		{
			if (holderCanvas != null)
			{
				holder.unlockCanvasAndPost(holderCanvas);
			}
		}
	}

	@Override
	public void drawBitmapToScreen(Bitmap bitmap, SurfaceHolder holder)
	{
		Canvas holderCanvas = null;
		try
		{
			holderCanvas = holder.lockCanvas(null);
			if (holderCanvas != null)
			{
				drawBg(holderCanvas);
				drawLeft(holderCanvas);

				holderCanvas.save();
				holderCanvas.translate(getMarginLeft(), getMarginTop());
				// mPicture, when set, is drawn under the page bitmap in the same translated space.
				if (mPicture != null)
					mPicture.draw(holderCanvas);
				holderCanvas.drawBitmap(bitmap, 0, 0, null);
				holderCanvas.restore();

				drawRight(holderCanvas);
			}
		} finally
		{
			if (holderCanvas != null)
			{
				holder.unlockCanvasAndPost(holderCanvas);
			}
		}
	}

	@Override
	public void drawBitmapToCanvas(Bitmap bitmap, Canvas canvas)
	{
		if (canvas != null)
		{
			drawBg(canvas);
			drawLeft(canvas);

			canvas.save();
			canvas.translate(getMarginLeft(), getMarginTop());
			if (mPicture != null)
				mPicture.draw(canvas);
			canvas.restore();
			// Drawn after restore at the explicit margin offset, which is the same position
			// drawBitmapToScreen gets through translate.
			canvas.drawBitmap(bitmap, getMarginLeft(), getMarginTop(), null);

			drawRight(canvas);
		}
	}

	@Override
	public void drawBitmapToScreen_AutoScroller(IAutoScroll autoScroller, SurfaceHolder holder, CoreContext coreCtx)
	{
	}

	@Override
	public void drawBitmapToScreen_BookEffecter(ITimeMenu bookEffecter, SurfaceHolder holder)
	{
		Canvas holderCanvas = null;
		try
		{
			holderCanvas = holder.lockCanvas(null);
			if (holderCanvas != null)
			{
				drawBg(holderCanvas);
				drawLeft(holderCanvas);

				holderCanvas.save();
				holderCanvas.translate(getMarginLeft(), getMarginTop());
				// The effect draws in bitmap coordinates; the edge strips are drawn outside the
				// translate so the effect never covers them.
				bookEffecter.draw(holderCanvas);
				holderCanvas.restore();

				drawRight(holderCanvas);
			}
		} finally
		{
			if (holderCanvas != null)
			{
				holder.unlockCanvasAndPost(holderCanvas);
			}
		}
	}

	@Override
	public void drawPageToCanvas(Page page, Canvas canvas, CoreContext coreCtx)
	{
		// First pass only measures: it finds where the left column overflows and derives the extra
		// gap per line (fixHL, fixHR) that makes each column's last line land exactly on the
		// column bottom.
		mHasZoomPaintBlock = false;
		mHasLinkPaintBlock = false;
		float top = 0;
		float left = 0;
		boolean lastIsHeadLine = true;
		boolean andPage = false;
		float fixHL = 0;
		float fixHR = 0;
		int sL = 0;

		int copyLeft = 0;
		int sR = 0;

		int fixh = 0;
		// 修正整行对齐高度
		{
			// Half of getCanPaintHeight equals mHeight minus the single top/bottom padding, margin
			// and info bar heights; e.g. height 800, paddings 20, margins 10, bars 30 gives 1600 -
			// 40 - 40 - 20 - 20 - 60 - 60 = 1360, halved to 680.
			int canPaintAll_HL = getCanPaintHeight() / 2;
			int offsetT = getPaddingLeft();
			int offsetL = getPaddingTop() + getInforBarTopH();
			int offsetR = getInforBarBottomH() + getPaddingBottom();
			// This sum equals getRenderWidth(), i.e. half the screen width, so the right column
			// starts at that x relative to the translated origin.
			int offsetPageR = getCanPaintWidth() + getPaddingRight() + getMarginLeft() + getMarginRight() + getPaddingLeft();
			ArrayList<LinePaintBlock> lines = mLinePaintBlockManager.mLines;
			for (int sLI = page.mStartLineIndex, c = mLinePaintBlockManager.mLines.size(); sLI < c; sLI++, sL++)
			{
				LinePaintBlock line = lines.get(sLI);
				left += line.mIsHeadLine ? mIndentWidth : 0;
				left += line.mAliCenter ? (getCanPaintWidth() - line.getLineWidth()) / 2.0F - left : 0;
				float lineH = getDrawLineHeight(line, lastIsHeadLine);
				float nextHL = top + lineH;
				lastIsHeadLine = false;
				if (!andPage && nextHL > canPaintAll_HL)
				{
					if (sLI > page.mStartLineIndex + 1)// 一半页面至少有一行文字，所以当内容超出一屏时
						fixHL = (canPaintAll_HL - top) / (sLI - page.mStartLineIndex - 1 - fixh);
					andPage = true;
					lastIsHeadLine = true;
					left = offsetPageR;
					top = 0;
					sR = sLI;
					// Steps back so the overflowing line is measured again as the first line of
					// the right column.
					sLI--;
				} else if (nextHL > canPaintAll_HL)
				{
					if (sLI > sR + 1)
						fixHR = (canPaintAll_HL - top) / (sLI - sR - 1 - fixh);
					break;
				} else
					top += lineH;
			}
			// A gap of more than 8 per line is dropped rather than spreading a short column over
			// the whole height.
			if (fixHL > 8)
				fixHL = 0;
			if (fixHR > 8)
				fixHR = 0;
			LOG.E("LOG", "fixhl:" + fixHL + ",fixhr:" + fixHR);
			top = 0;
			left = 0;
			boolean fixL = false;
			lastIsHeadLine = true;
			andPage = false;
			sL = 0;
			canvas.save();
			canvas.translate(offsetT, offsetL);
			for (int sLI = page.mStartLineIndex, c = mLinePaintBlockManager.mLines.size(); sLI < c; sLI++, sL++)
			{
				LinePaintBlock line = lines.get(sLI);

				AlignType aliType = line.getAlign();
				// Indent is added only for head lines that are not left- or right-aligned;
				// centering subtracts (left - copyLeft) so the indent is cancelled and the line
				// centers within its own column.
				left += line.mIsHeadLine && !aliType.isLeft() && !aliType.isRight() ? mIndentWidth : 0;
				left += aliType.isCenter() ? (getCanPaintWidth() - line.getLineWidth()) / 2.0F - (left - copyLeft) : 0;
				left += aliType.isRight() ? getCanPaintWidth() - line.getLineWidth() : 0;
				float lineH = getDrawLineHeight(line, lastIsHeadLine);
				float nextHL = top + lineH;
				lastIsHeadLine = false;
				if (!andPage && nextHL > canPaintAll_HL)
				{
					andPage = true;
					fixL = true;
					lastIsHeadLine = true;
					copyLeft = offsetPageR;
					left = offsetPageR;
					top = 0;
					sLI--;
					sL--;
				} else if (nextHL > canPaintAll_HL)
					break;
				else
				{
					// Updated per drawn line, so after the loop it holds the last line that fit.
					page.mEndLineIndex = sLI;
					top += lineH;
					// Adds the stretch gap times the line's index within its column, taken from
					// the start line on the left and from sR on the right.
					float drawH = andPage ? top + (sLI - sR) * fixHR : top + (sLI - page.mStartLineIndex) * fixHL;
					line.drawToCanvas(canvas, mTextPaint, left, drawH);
					mHasZoomPaintBlock |= line.mHasZoomPaintBlock;
					mHasLinkPaintBlock |= line.mHasLinkPaintBlock;
					// x returns to the column origin for the next line.
					left = !andPage ? 0 : offsetPageR;
					page.mLineY[sL] = drawH;
					AbsPaintBlock pb = line.getPaintBlockFirest();
					page.mLinePos_ChapIndex[sL] = pb.getPaintChap();
					page.mLinePos_STMBIndex[sL] = pb.getPaintChapStreamBlockIndex();
					page.mLinePos_Offset[sL] = pb.getPaintOffset(false, coreCtx.mReader);
				}
			}
			canvas.restore();

			// 创建一条分割线
			drawMiddle(canvas);
			// ----------------------------------------------------------------
			// 更新Page信息

			if (page.mRenderArea == null)
				page.mRenderArea = new RenderArea();
			// The render area spans both columns: from the padded left edge to the right column's
			// origin plus one text width, and one column height tall.
			page.mRenderArea.top = offsetL + (fixL ? fixh : 0);
			page.mRenderArea.left = offsetT;
			page.mRenderArea.right = offsetT + offsetPageR + getCanPaintWidth();
			page.mRenderArea.bottom = page.mRenderArea.top + getCanPaintHeight() / 2 - fixh;

			LinePaintBlock line_s = lines.get(page.mStartLineIndex);
			LinePaintBlock line_e = lines.get(page.mEndLineIndex);
			if (line_s != null && line_e != null)
			{
				// The start position comes from the page's first line and the end position from
				// the last drawn line.
				page.mReadPosition.setChapIndex(true, line_s.getPaintChapIndex(false));
				page.mReadPosition.setChapIndex(false, line_e.getPaintChapIndex(true));

				page.mReadPosition.setStreamBlockIndex(true, line_s.getPaintStreamBlockIndex(false));
				page.mReadPosition.setStreamBlockIndex(false, line_e.getPaintStreamBlockIndex(true));

				page.mReadPosition.setOffset(true, line_s.getPaintOffset(false, coreCtx.mReader));
				page.mReadPosition.setOffset(false, line_e.getPaintOffset(true, coreCtx.mReader));
			}
		}

	}

	@Override
	public void drawInfoBarToCanvas(Information infoBar, Canvas canvas, CoreContext coreCtx)
	{
		canvas.save();
		// save/restore keeps any transform made by the info bar from reaching later drawing; the
		// final flag is the only difference between the two entry points.
		mInfoBar.drawToCanvas(infoBar, canvas, this, true);
		canvas.restore();
	}

	@Override
	public void drawInfoBarToScreen(Information infoBar, Canvas canvas, CoreContext coreCtx)
	{
		canvas.save();
		mInfoBar.drawToCanvas(infoBar, canvas, this, false);
		canvas.restore();
	}

	@Override
	public void drawSelectToCanvas(Page page, Canvas canvas, Rect select)
	{
	}

	private final void drawBg(Canvas canvas)
	{
		// With an image background, a cached bitmap under the "iReader_BG" key is used; the
		// creator is built on first use.
		if (mRenderCfg.isUseBgImgPath())
		{
			if (mBGBitmapCreater == null)
				initBGBitmapCreater();
			// 释放原Bitmap
			if (mBgDrawableSrc != mRenderCfg.getBgImgPath())
			{
				Bitmap b = BitmapMgr.getInstance().getBitmap(mBGBitmapCreater, "iReader_BG");
				b.recycle();
			}
			// 得到Bitmap
			Bitmap bmp = BitmapMgr.getInstance().getBitmap(mBGBitmapCreater, "iReader_BG");
			canvas.drawBitmap(bmp, 0, 0, null);
		} else
			canvas.drawColor(mRenderCfg.getBgColor());
	}

	private final void drawLeft(Canvas canvas)
	{
		// 绘制Left侧边
		{
			Bitmap side = BitmapMgr.getInstance().getBitmap(R.drawable.right_side, null);
			NinePatch patch = new NinePatch(side, side.getNinePatchChunk(), null);

			canvas.save();
			Matrix matrix = new Matrix();
			// Matrix maps x to marginLeft - x, so the strip 0..marginLeft is mirrored onto itself;
			// setMatrix replaces the whole canvas matrix, so this strip is placed in absolute
			// screen coordinates.
			matrix.setValues(new float[] { -1, 0, getMarginLeft(), 0, 1, 0, 0, 0, 1 });// 镜面翻转矩阵
			canvas.setMatrix(matrix);

			Rect left_rect = new Rect(0,//
					getMarginTop(),//
					getMarginLeft(),//
					getHeight() - getMarginBottom());//
			patch.draw(canvas, left_rect);
			canvas.restore();
		}

	}

	private final void drawMiddle(Canvas canvas)
	{
		// 绘制中间侧边
		{
			Bitmap side = BitmapMgr.getInstance().getBitmap(R.drawable.book_spine, null);
			NinePatch patch = new NinePatch(side, side.getNinePatchChunk(), null);
			// Spans from half the bitmap width minus the right margin to half plus the left
			// margin, so the spine is as wide as both side margins together.
			int left = getBitmapWidth() / 2 - getMarginRight();
			int right = getBitmapWidth() / 2 + getMarginLeft();
			int top = getMarginTop();
			int bottom = getBitmapHeight() - getMarginBottom();
			Rect middle_rect = new Rect(left, top, right, bottom);
			patch.draw(canvas, middle_rect);
		}
	}

	private final void drawRight(Canvas canvas)
	{
		// 绘制Right侧边
		{
			Bitmap side = BitmapMgr.getInstance().getBitmap(R.drawable.right_side, null);
			NinePatch patch = new NinePatch(side, side.getNinePatchChunk(), null);
			// Fills the right margin from the margin top to the margin bottom, in screen
			// coordinates.
			Rect right_rect = new Rect(getWidth() - getMarginRight(), getMarginTop(), getWidth(), getHeight() - getMarginBottom());
			patch.draw(canvas,right_rect);
		}
	}

	@Override
	public final Point fixForRenderPoint(Page page, Point pt)
	{
		Point p = new Point();
		// Converts a screen point to page-render coordinates by removing the bitmap margin and the
		// render area origin, the reverse of how drawPageToCanvas translates.
		p.x = (int) (pt.x - getMarginLeft() - page.mRenderArea.left);
		p.y = (int) (pt.y - getMarginTop() - page.mRenderArea.top);
		return p;
	}

	@Override
	public final Point fixForBitmapPoint(Point pt)
	{
		Point p = new Point();
		// Bitmap-to-text-area offset: left padding horizontally, top padding plus top info bar
		// vertically.
		p.x = pt.x + getPaddingLeft();
		p.y = pt.y + getPaddingTop() + getInforBarTopH();
		return p;
	}

	@Override
	public final Point fixForScreenPoint(Point pt)
	{
		Point p = new Point();
		// Same as fixForBitmapPoint plus the margins, which gives the point on screen.
		p.x = pt.x + getMarginLeft() + getPaddingLeft();
		p.y = pt.y + getMarginTop() + getPaddingTop() + getInforBarTopH();
		return p;
	}

	//////////////////////////////////////////// 尺寸相关 ////////////////////////////////////////////

	/** 得到绘制控件高宽（双页模式高度是屏幕的两倍） */
	private int getRenderHeight()
	{
		return (int) (mHeight * 2);
	}

	private int getRenderWidth()
	{
		return (int) (mWidth / 2);
	}

	/** 得到可绘制区域的高宽 */
	@Override
	public int getCanPaintHeight()
	{
		// Every inset is doubled because the render height is doubled, so half of the result is
		// one column's text height.
		return getRenderHeight()//
				- getPaddingTop() * 2//
				- getPaddingBottom() * 2//
				- getMarginTop() * 2//
				- getMarginBottom() * 2//
				- getInforBarTopH() * 2//
				- getInforBarBottomH() * 2;

	}

	/** 获取传入Page的渲染高度 */
	@Override
	public int getCanPaintHeight_All()
	{
		return getRenderHeight()//
				- getMarginTop() * 2//
				- getMarginBottom() * 2;//
	}

	/** 获取可编辑的页面宽度 */
	@Override
	public int getCanPaintWidth()
	{
		// Column width: half the screen width minus one set of side paddings and margins.
		return getRenderWidth()//
				- getPaddingLeft()//
				- getPaddingRight()//
				- getMarginLeft()//
				- getMarginRight();
	}

	/** 获取传入Page的渲染宽度 */
	@Override
	public int getCanPaintWidth_All()
	{
		return getRenderWidth()//
				- getMarginLeft()//
				- getMarginRight();//
	}

	@Override
	public int getWidth()
	{
		return (int) mWidth;
	}

	@Override
	public int getHeight()
	{
		return (int) mHeight;
	}

	@Override
	public int getBitmapWidth()
	{
		// Bitmap width in pixels; prepareBitmap sizes both bitmaps with this and getBitmapHeight.
		return getWidth() - getMarginLeft() - getMarginRight();
	}

	@Override
	public int getBitmapHeight()
	{
		return getHeight() - getMarginTop() - getMarginBottom();
	}

	//////////////////////////////////////////// 四周封隔相关 ////////////////////////////////////////////

	@Override
	protected int getPaddingBottom()
	{
		return mRenderCfg.getPaddingBottom();
	}

	@Override
	protected int getPaddingLeft()
	{
		return mRenderCfg.getPaddingLeft();
	}

	@Override
	protected int getPaddingRight()
	{
		return mRenderCfg.getPaddingRight();
	}

	@Override
	protected int getPaddingTop()
	{
		return mRenderCfg.getPaddingTop();
	}

	//////////////////////////////////////////// 信息栏相关 ////////////////////////////////////////////

	/** 得到底部信息栏高度 */
	@Override
	public int getInforBarBottomH()
	{
		// Zero when the bar is hidden, so all height sums drop the bar automatically.
		return mRenderCfg.isShowBottomInfobar() ? mRenderCfg.getInfoBarHeight() : 0;
	}

	/** 得到顶部信息栏高度 */
	@Override
	public int getInforBarTopH()
	{
		return mRenderCfg.IsShowTopInfobar() ? mRenderCfg.getInfoBarHeight() : 0;
	}

	//////////////////////////////////////////// Bitmap在Screen的相对坐标 ////////////////////////////////////////////

	@Override
	protected int getMarginBottom()
	{
		return mRenderCfg.getMarginBottom();
	}

	@Override
	protected int getMarginLeft()
	{
		return mRenderCfg.getMarginLeft();
	}

	@Override
	protected int getMarginRight()
	{
		return mRenderCfg.getMarginRight();
	}

	@Override
	protected int getMarginTop()
	{
		return mRenderCfg.getMarginTop();
	}

	//////////////////////////////////////////// Bitmap在Render的坐标 ////////////////////////////////////////////

	@Override
	public int getRenderBottom()
	{
		// Screen y where text ends: above the bottom margin, bottom bar and padding.
		return getHeight() - getMarginBottom() - getInforBarBottomH() - getPaddingBottom();
	}

	@Override
	public int getRenderTop()
	{
		return getMarginTop() + getInforBarTopH() + getPaddingTop();
	}

	@Override
	public int getRenderLeft()
	{
		return getPaddingLeft();
	}

	@Override
	public int getRenderRight()
	{
		// Measured from the bitmap's left edge, unlike getRenderTop, which includes the top
		// margin.
		return getWidth() - getMarginRight() - getPaddingRight() - getMarginLeft();
	}

	@Override
	public int getInforBarTop()
	{
		return getMarginTop();
	}

	@Override
	public int getInforBarBottom()
	{
		// Screen y where the bottom info bar begins.
		return getHeight() - getMarginBottom() - getInforBarBottomH();
	}
}
