/*
 * Renders reading pages onto a SurfaceHolder or a Canvas. Each screen frame paints the background,
 * a left side strip, the content (a prepared bitmap, a page-turn effect or an auto-scroll frame)
 * and then a right side strip, all between lockCanvas and unlockCanvasAndPost. drawPageToCanvas
 * lays out lines from the shared LinePaintBlockManager starting at page.mStartLineIndex, spreads
 * leftover height across those lines, and records each line's position and the page's read range
 * on the Page. All geometry comes from margins, paddings and info bar heights read from
 * mRenderCfg, so setRenderConfig must run before any drawing or measuring. prepareBitmap fixes the
 * size and reallocates the front and back bitmaps.
 */
package com.torbedor.iReader.read.Painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.torbedor.iReader.read.Core.Class.Information;
import com.torbedor.iReader.read.Core.Class.RenderArea;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.Core.RenderConfig;

import java.util.ArrayList;

public class Painter_One extends AbsPainter {
    /**
     * The info bar is drawn by both drawInfoBarToCanvas and drawInfoBarToScreen, which differ only
     * in the flag passed to it.
     */
    InfoBar_One mInfoBar;
    public Painter_One() {
        mCurLineIsHeadLine = true;
        mLinePaintBlockManager = new LinePaintBlockManager();
        // 普通文字画笔
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setLinearText(false);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // 高亮画笔
        mHighLightPaint = new Paint();
        mHighLightPaint.setColor(1429098321);
        // 样式文字画笔
        mStylePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStylePaint.setLinearText(false);
        mStylePaint.setTextAlign(Paint.Align.LEFT);

        mInfoBar = new InfoBar_One();
    }

    /**
     * Paints only the background and the side strips. unlockCanvasAndPost sits in finally so the
     * surface is released even if a draw throws, and it is skipped when lockCanvas returned null.
     */
    @Override
    public final void drawBgToScreen(SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBg(canvas);
                drawleft(canvas);
                drawRight(canvas);
            }
        } finally {
            if (null != canvas)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public final void drawBitmapToScreen(Bitmap renderBitmap, SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBg(canvas);
                drawleft(canvas);
                if(mPicture != null){
                    mPicture.draw(canvas);
                }
                // The bitmap spans from x 0 to the right margin and from the top margin to the
                // bottom margin (see getBitmapWidth and getBitmapHeight), so it is placed at y
                // getMarginTop(). mPicture, drawn just before, lies underneath it, and the right
                // strip drawn next lies on top.
                canvas.drawBitmap(renderBitmap, 0, getMarginTop(), null);
                drawRight(canvas);
            }
        } finally {
            if (null != canvas)
                holder.unlockCanvasAndPost(canvas);
        }
    }
    /**
     * Same layering as drawBitmapToScreen, but onto a canvas the caller owns, so there is no
     * locking or posting.
     */
    @Override
	public final void drawBitmapToCanvas(Bitmap renderBitmap, Canvas canvas) {
		if (null != canvas) {
			drawBg(canvas);
			drawleft(canvas);
            if(mPicture != null){
                mPicture.draw(canvas);
            }
			canvas.drawBitmap(renderBitmap, 0, getMarginTop(), null);
			drawRight(canvas);
		}
	}
    
    @Override
    public final void drawBitmapToScreen_BookEffecter(ITimeMenu bookEffect, SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBg(canvas);
                drawleft(canvas);
                // The translation lets the effect draw in bitmap coordinates below the top margin.
                // restore drops it before drawRight, which uses screen coordinates.
                canvas.save();
                canvas.translate(0, getMarginTop());
                bookEffect.draw(canvas);
                canvas.restore();
                drawRight(canvas);
            }
        } finally {
            if (null != canvas)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public final void drawBitmapToScreen_AutoScroller(IAutoScroll autoScroller, SurfaceHolder holder, CoreContext cr) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBg(canvas);
                drawleft(canvas);
                autoScroller.draw(cr, canvas);
                Information info = Information.getInstance();
                // The percent is set from the scroller before the info bar is drawn, so the bar
                // shows the current scroll position rather than a page boundary.
                info.setReadPercent(autoScroller.getPagePercent(cr));
                drawInfoBarToScreen(info, canvas, cr);
                drawRight(canvas);
            }
        } finally {
            if (null != canvas)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Works in two passes. The first measures lines to decide how much extra spacing each line
     * gets. The second draws lines that fit, advancing page.mEndLineIndex, and fills the page's
     * per-line arrays. Both also reset and then accumulate the zoom and link flags.
     */
    @Override
    public final void drawPageToCanvas(Page page, Canvas canvas, CoreContext cr) {
        mHasZoomPaintBlock = false;
        mHasLinkPaintBlock = false;
        float fixHTotal = 0;
        float canpaintH_ = 0;
        float lineTotalHeight = 0;
        float lineFixH = 0;
        float x, y_;
        y_ = 0;//renderY_
        boolean needFixH = false;
        // 起始固定坐标
        int canPaintHeight_ = getCanPaintHeight();
        int startX = getMarginLeft() + getPaddingLeft();
        int startY = getPaddingTop() + getInforBarTopH();
        int countStartAt = 0;
        int readLineIndex = 0;
        ArrayList<LinePaintBlock> lines_ = mLinePaintBlockManager.mLines;
        int lines_size_ = mLinePaintBlockManager.mLines.size();
        // 计算本页各行高度,判断是否需要把剩余高度均分到各行
        {
            // The first pass adds line heights from the page's first line until one would
            // overflow. Example: canPaintHeight_ 1000 and lines of 90 each. After 11 lines y_ is
            // 990, the 12th gives 1080 > 1000, so lineFixH = (1000 - 990) / 11 ≈ 0.91. The
            // division is in float because y_ is a float.
            for (countStartAt = page.mStartLineIndex; countStartAt < lines_size_; countStartAt++) {
                LinePaintBlock lpb = lines_.get(countStartAt);
                if (null == lpb) {
                    continue;
                }
                lineTotalHeight = getDrawLineHeight(lpb, (countStartAt == page.mStartLineIndex));
                canpaintH_ = y_ + lineTotalHeight;
                if (canpaintH_ > canPaintHeight_) {
                    needFixH = true;
                    if (countStartAt > page.mStartLineIndex) {
                        lineFixH = ((canPaintHeight_ - y_) / (countStartAt - (page.mStartLineIndex)));
                    }
                    break;
                } else {
                    y_ += lineTotalHeight;
                }
            }
            // Reached only when every remaining line fit. Here canpaintH_ equals y_, and if the
            // unused gap is smaller than the last line's height the page still counts as full.
            // Example: y_ 950, last height 90, 950 > 910, so 50 is spread over the lines counted.
            if (!needFixH && canpaintH_ > canPaintHeight_ - lineTotalHeight) {
                // 空白高度小于一行，也认为已经填满
                needFixH = true;
                if (countStartAt > page.mStartLineIndex) {
                    lineFixH = ((canPaintHeight_ - y_) / (countStartAt - (page.mStartLineIndex)));
                }
            }
        }
        // A gap larger than mMaxFixH per line is dropped, and the lines keep their natural
        // spacing.
        if (lineFixH > mMaxFixH) {
            lineFixH = 0;
        }
        // 画行
        {
            y_ = 0;// 暂时 代表renderY_
            canvas.save();
            // The origin moves to the content corner (left margin plus left padding, top padding
            // plus top info bar height), and lineY values are relative to it. The top margin is
            // not added because the bitmap itself is placed at the top margin.
            canvas.translate(startX, startY);
            for (countStartAt = page.mStartLineIndex, readLineIndex = 0; countStartAt < lines_size_; countStartAt++) {
                LinePaintBlock lpb = lines_.get(countStartAt);
                x = getDrawLeftX(lpb);
                lineTotalHeight = getDrawLineHeight(lpb, (countStartAt == page.mStartLineIndex));
                canpaintH_ = y_ + lineTotalHeight;
                // Drawing stops at the first line that does not fit, so page.mEndLineIndex ends as
                // the last line actually drawn.
                if (canpaintH_ > canPaintHeight_) {
                    needFixH = true;
                    break;
                } else {
                	page.mEndLineIndex = countStartAt;
                    y_ += lineTotalHeight;
                    readLineIndex++;
                }
                // lineY is the line's bottom shifted by its index within the page times lineFixH.
                // Example: the third line (index 2) with y_ 270 and lineFixH 0.91 gives 271.82,
                // then the line space is subtracted.
                float lineY = y_ + (countStartAt - page.mStartLineIndex) * lineFixH;
                lineY -= getLineSpace();// 字体描绘点往下移许多,向上移回来
                lpb.drawToCanvas(canvas, mTextPaint, x, lineY);
                mHasZoomPaintBlock |= lpb.mHasZoomPaintBlock;
                mHasLinkPaintBlock |= lpb.mHasLinkPaintBlock;
                // readLineIndex - 1 is the zero-based row within the page, so the mLineY and
                // mLinePos arrays must hold at least as many rows as a page can draw.
                page.mLineY[readLineIndex - 1] = lineY - lpb.mMarginBottom;
                AbsPaintBlock paintBlock = lpb.getPaintBlockFirest();
                page.mLinePos_ChapIndex[readLineIndex - 1] = paintBlock.getPaintChap();
                page.mLinePos_STMBIndex[readLineIndex - 1] = paintBlock.getPaintChapStreamBlockIndex();
                page.mLinePos_Offset[readLineIndex - 1] = paintBlock.getPaintOffset(false, cr.mReader);
            }
            canvas.restore();
        }// 画行 end

        // The render area is in bitmap coordinates and starts at the content corner. Its bottom is
        // inclusive, hence the -1.
        if (page.mRenderArea == null)
            page.mRenderArea = new RenderArea();
        page.mRenderArea.top = startY + (needFixH ? fixHTotal : 0);
        page.mRenderArea.left = startX;
        page.mRenderArea.right = page.mRenderArea.left + getCanPaintWidth();
        page.mRenderArea.bottom = (page.mRenderArea.top + getCanPaintHeight() - 1);

        // The start position is read from the first line with the false flag, and the end position
        // from the last drawn line with the true flag.
        LinePaintBlock line_s = lines_.get(page.mStartLineIndex);
        LinePaintBlock line_e = lines_.get(page.mEndLineIndex);
        if (line_s != null && line_e != null) {
            page.mReadPosition.setChapIndex(true, line_s.getPaintChapIndex(false));
            page.mReadPosition.setChapIndex(false, line_e.getPaintChapIndex(true));
            page.mReadPosition.setStreamBlockIndex(true, line_s.getPaintStreamBlockIndex(false));
            page.mReadPosition.setStreamBlockIndex(false, line_e.getPaintStreamBlockIndex(true));
            page.mReadPosition.setOffset(true, line_s.getPaintOffset(false, cr.mReader));
            page.mReadPosition.setOffset(false, line_e.getPaintOffset(true, cr.mReader));
            page.mPagePercentStart = page.getReadPercent(cr, false);
            page.mPagePercentEnd = page.getReadPercent(cr, true);
            page.printPageStr();
        }
    }

    //*****************************************************************************
    //InfoBar
    //*****************************************************************************

    @Override
    public final void drawInfoBarToCanvas(Information info, Canvas canvas, CoreContext cr) {
        // save and restore keep any canvas state set by the info bar from leaking into later
        // drawing.
        canvas.save();
        mInfoBar.drawToCanvas(info, canvas, this, true);
    	canvas.restore();
    }
    
    @Override
    public void drawInfoBarToScreen(Information info, Canvas canvas, CoreContext cr) {
        canvas.save();
        mInfoBar.drawToCanvas(info, canvas, this, false);
    	canvas.restore();
    }

    @Override
    public final void drawSelectToCanvas(Page page,  Canvas canvas, Rect rect) {
    }

    // 高亮整行
    public final void drawHighLightToScreen_Line() {
    }

    // 高亮区域
    public final void drawHighLightToScreen_SelectRect(Page page, Bitmap renderBitmap, Rect rect, SurfaceHolder holder) {

    }

    @Override
    public final int getWidth() {
        return (int) mWidth;
    }

    @Override
    public final int getHeight() {
        return (int) mHeight;
    }

    @Override
    public final int getCanPaintWidth() {
        // Example: width 720, left and right paddings of 30, and margins of 0 outside real-book
        // mode gives 660.
        return (int) mWidth - getPaddingLeft() - getPaddingRight() - getMarginLeft() - getMarginRight();
    }

    @Override
    public final int getCanPaintHeight() {
        // Everything vertical is subtracted, including both info bar heights. Example: height
        // 1280, paddings 40 and 40, margins 0, and two bars of 50 leaves 1100.
        return (int) mHeight - getPaddingTop() - getPaddingBottom() - getMarginTop() - getMarginBottom() - getInforBarTopH() - getInforBarBottomH();
    }

    @Override
    public final int getCanPaintHeight_All() {
        // The _All variants leave out paddings and info bars. The width variant drops only the
        // right margin, matching getBitmapWidth.
        return (int) mHeight - getMarginTop() - getMarginBottom();
    }

    @Override
    public final int getCanPaintWidth_All() {
        return (int) mWidth - getMarginRight();
    }

    @Override
    public int getBitmapWidth() {
        return getWidth() - getMarginRight();
    }

    @Override
    public int getBitmapHeight() {
        return getHeight() - getMarginTop() - getMarginBottom();
    }

    @Override
    public void prepareBitmap(int width, int height) {
        // The size is stored first because getBitmapWidth and getBitmapHeight read mWidth and
        // mHeight. Existing bitmaps are recycled before the new pair is allocated.
        mWidth = width;
        mHeight = height;

        if (null != mFrontBitmap && !mFrontBitmap.isRecycled()) {
            mFrontBitmap.recycle();
        }
        if (null != mBackBitmap && !mBackBitmap.isRecycled()) {
            mBackBitmap.recycle();
        }
        mFrontBitmap = Bitmap.createBitmap(getBitmapWidth(), getBitmapHeight(), Bitmap.Config.ARGB_8888);
        mBackBitmap = Bitmap.createBitmap(getBitmapWidth(), getBitmapHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    public void setRenderConfig(RenderConfig config) {
        mRenderCfg = config;
        applyRenderConfig();
    }

    NinePatch mleftSideNinePatch;

    /**
     * Uses a background image when the config asks for one, otherwise a solid colour. When the
     * configured path differs from mBgDrawableSrc, the bitmap held under the iReader_BG key is
     * recycled before it is fetched again for drawing.
     */
    private final void drawBg(Canvas canvas) {
        if (mRenderCfg.isUseBgImgPath()) {
            if (null==mBGBitmapCreater)
                initBGBitmapCreater();
            if (mBgDrawableSrc != mRenderCfg.getBgImgPath()) {
                BitmapMgr.getInstance().getBitmap(mBGBitmapCreater, "iReader_BG").recycle();
            }
            canvas.drawBitmap(BitmapMgr.getInstance().getBitmap(mBGBitmapCreater, "iReader_BG"), 0, 0, null);
        } else {
            canvas.drawColor(mRenderCfg.getBgColor());
        }
    }

    /**
     * Stretches the left_side nine-patch over the left margin column between the top and bottom
     * margins. Outside real-book mode that margin is 0, so the rectangle has no width.
     */
    private final void drawleft(Canvas canvas) {
    	 Bitmap srcBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.left_side , null);
         NinePatch ninePatch = new NinePatch(srcBitmap, srcBitmap.getNinePatchChunk(), null);
        ninePatch.draw(canvas, new Rect(0, getMarginTop(), getMarginLeft(), getHeight() - getMarginBottom()));
    }

    /**
     * Mirror of drawleft, filling the right margin column up to the full width.
     */
    private final void drawRight(Canvas canvas) {
    	Bitmap srcBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.right_side , null);
    	NinePatch ninePatch = new NinePatch(srcBitmap, srcBitmap.getNinePatchChunk(), null);
		ninePatch.draw(canvas, new Rect(getWidth()
				- getMarginRight(), getMarginTop(), getWidth(), getHeight()
				- getMarginBottom()));
    }

    /**
     * Converts to coordinates relative to page.mRenderArea, so drawPageToCanvas must have run for
     * this page first.
     */
    @Override
    public final Point fixForRenderPoint(Page page, Point pt) {
        Point point = new Point();
        point.x = (int) (pt.x - page.mRenderArea.left);
        point.y = (int) (pt.y - page.mRenderArea.top);
        return point;
    }

    @Override
    public final Point fixForBitmapPoint(Point pt_forRender) {
        // In bitmap coordinates the top margin is left out, because the bitmap is already drawn at
        // the top margin. fixForScreenPoint differs only by adding it.
        Point point = new Point();
        point.x = pt_forRender.x + getMarginLeft() + getPaddingLeft();
        point.y = pt_forRender.y + getPaddingTop() + getInforBarTopH();
        return point;
    }

    @Override
    public final Point fixForScreenPoint(Point pt_forRender) {
        Point point = new Point();
        point.x = pt_forRender.x + getMarginLeft() + getPaddingLeft();
        point.y = pt_forRender.y + getMarginTop() + getPaddingTop() + getInforBarTopH();
        return point;
    }

    @Override
    public final int getRenderTop() {
        // The render bounds are in screen coordinates: each edge is the margin, info bar and
        // padding measured in from the screen border.
        return getMarginTop() + getInforBarTopH() + getPaddingTop();
    }

    @Override
    public final int getRenderBottom() {
        return getHeight() - getMarginBottom() - getInforBarBottomH() - getPaddingBottom();
    }

    @Override
    public final int getRenderLeft() {
        return getMarginLeft() + getPaddingLeft();
    }

    @Override
    public final int getRenderRight() {
        return getWidth() - getMarginRight() - getPaddingRight();
    }

    // 内边距(页内填充)
    @Override
    protected int getPaddingBottom() {
        return mRenderCfg.getPaddingBottom();
    }

    @Override
    protected int getPaddingLeft() {
        // Both branches return the configured left padding, so the mode does not change it.
        return mRenderCfg.IsRealBookMode() ? mRenderCfg.getPaddingLeft() : mRenderCfg.getPaddingLeft();
    }

    @Override
    protected int getPaddingRight() {
        return mRenderCfg.getPaddingRight();
    }

    @Override
    protected int getPaddingTop() {
        return mRenderCfg.getPaddingTop();
    }

    // 外边距（页外填充）
    @Override
    protected int getMarginBottom() {
        // Margins apply only in real-book mode; otherwise all four are 0 and content reaches the
        // screen edges.
        return mRenderCfg.IsRealBookMode() ? mRenderCfg.getMarginBottom() : 0;
    }

    @Override
    protected int getMarginLeft() {
        return mRenderCfg.IsRealBookMode() ? mRenderCfg.getMarginLeft() : 0;
    }

    @Override
    protected int getMarginRight() {
        return mRenderCfg.IsRealBookMode() ? mRenderCfg.getMarginRight() : 0;
    }

    @Override
    protected int getMarginTop() {
        return mRenderCfg.IsRealBookMode() ? mRenderCfg.getMarginTop() : 0;
    }

    @Override
    public int getInforBarBottomH() {
        // Both bars use the same configured height and count as 0 when hidden.
        return mRenderCfg.isShowBottomInfobar() ? mRenderCfg.getInfoBarHeight() : 0;
    }

    @Override
    public int getInforBarTopH() {
        return mRenderCfg.IsShowTopInfobar() ? mRenderCfg.getInfoBarHeight() : 0;
    }

    @Override
    public int getInforBarTop() {
        // The top bar starts right at the top margin, and the bottom bar's top edge sits one bar
        // height above the bottom margin.
        return getMarginTop();
    }

    @Override
    public int getInforBarBottom() {
        return getHeight() - getMarginBottom() - getInforBarBottomH();
    }

}
