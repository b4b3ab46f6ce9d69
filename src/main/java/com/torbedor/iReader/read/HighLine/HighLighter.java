/*
 * Turns touch points on a rendered page into highlight overlays and tracks the text that was
 * selected. Each highLight* method first maps the touch point into render coordinates through the
 * painter. It then finds matching line blocks in the painter's line list, between the page's start
 * and end line indexes. It records rectangles into the painter's shared highlight Picture and asks
 * the page turner to redraw the highlight on screen. The line, paragraph and rect modes also
 * collect the selected text into a reused buffer and store start/end reader positions and a
 * screen-space rectangle, which the listener receives and the getters expose. clearHighLight
 * empties the shared Picture.
 */
package com.torbedor.iReader.read.HighLine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.RectF;

import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Block.AbsPaintBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlock;
import com.torbedor.iReader.read.Core.Class.HighLightResult;
import com.torbedor.iReader.read.Core.Class.ReaderPosition;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.IReader;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.PageTurn.IPageTurn;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class HighLighter implements IHighLine {
    protected CoreContext mCoreContext;
    protected IPageTurn   mPageTurner;

    protected int mWidth;
    protected int mHeight;

    /**
     * Replaced by the canvas returned from beginRecording every time a highlight is recorded, so
     * drawing always targets the current Picture recording.
     */
    protected Canvas mCanvas;
    protected Picture mPicture;
    protected Paint mPaint;

    protected OnHighLightListener mListener;

    /**
     * Holds the text gathered by the line, paragraph and rect modes; each of those modes empties
     * it before collecting.
     */
    protected StringBuffer mCurHighLightSB;
    /**
     * Overwritten only when a mode produces a result, so after a failed selection it and
     * mCurHighLinePos still hold the previous selection's values.
     */
    protected TwoPoint mCurHighLightRect;
    protected ReaderPosition mCurHighLinePos;

    public HighLighter(CoreContext coreContext,
                       IPageTurn pageTurner,
                       int width,
                       int height) {
        mPageTurner = pageTurner;

        mCoreContext = coreContext;

        mWidth = width;
        mHeight = height;

        mCanvas = new Canvas();

        mPaint = new Paint();
        // Fill color for every highlight rectangle that this class records itself.
        mPaint.setColor(0x6600FFFF);

        mCurHighLightRect = new TwoPoint();

        mCurHighLightSB = new StringBuffer();
        mCurHighLinePos = new ReaderPosition();
    }

    @Override
    public void drawHighLightPointToCanvas(Canvas canvas) {
        mPageTurner.drawPageHighLightToCanvas(canvas);
    }

    @Override
    public boolean highLightAbsPaintBlock(Page page, AbsPaintBlock block) {
        if (block == null) {
            return false;
        }

        AbsPainter ap = mCoreContext.mPainter;

        mPicture = ap.getHighlightPicture();
        // Each beginRecording replaces the shared Picture's previous content, so only the newest
        // highlight stays visible.
        mCanvas = mPicture.beginRecording(mWidth, mHeight);

        // Box corners are block.mLeft/mTop and that point plus the paint width/height, converted
        // to bitmap coordinates before drawing.
        Point fixPoint1 = ap.fixForBitmapPoint(new Point((int) block.mLeft, (int) block.mTop));
        Point fixPoint2 = ap.fixForBitmapPoint(new Point((int) (block.mLeft + block.getPaintWidth()),
                                                         (int) (block.mTop + block.getPaintHeight())));
        mCanvas.drawRect(new RectF(fixPoint1.x, fixPoint1.y, fixPoint2.x, fixPoint2.y), mPaint);
        mPicture.endRecording();

        mPageTurner.drawPageHighLightToScreen();
        return true;
    }

    @Override
    public boolean highLightWord(Page page, Point point) {
        AbsPainter ap = mCoreContext.mPainter;

        Point fixPoint = ap.fixForRenderPoint(page, point);

        AbsPaintBlock wpb = getPaintBlockByPoint(page, fixPoint);
        if (wpb != null) {
            HighLightResult result = wpb.highLight_Point(AbsPainter.mTextPaint,
                                                         fixPoint, mCoreContext.mReader);

            Point fixPoint1 = ap.fixForBitmapPoint(result.mPoints.mPoint1);
            Point fixPoint2 = ap.fixForBitmapPoint(result.mPoints.mPoint2);

            mPicture = ap.getHighlightPicture();
            mCanvas = mPicture.beginRecording(mWidth, mHeight);
            mCanvas.drawRect(new RectF(fixPoint1.x, fixPoint1.y, fixPoint2.x, fixPoint2.y), mPaint);
            mPicture.endRecording();

            mPageTurner.drawPageHighLightToScreen();

            // The listener gets result.mPoints as the block returned them, without the
            // fixForScreenPoint conversion the other modes apply.
            if (mListener != null)
                mListener.onHighLight(result.mPoints);

            return true;
        }

        return false;
    }

    @Override
    public boolean highLightSentence(Page page, Point point) {
        return false;
    }

    @Override
    public boolean highLightSect(Page page, Point point) {
        AbsPainter ap = mCoreContext.mPainter;
        IReader reader = mCoreContext.mReader;

        Point fixPoint = ap.fixForRenderPoint(page, point);

        mCurHighLightSB.setLength(0);
        List<LinePaintBlock> lines = getPaintSectByPoint(page, fixPoint);
        if (lines != null) {
            boolean isStartHighLight = false;
            boolean isHighLight = false;
            mPicture = ap.getHighlightPicture();
            mCanvas = mPicture.beginRecording(mWidth, mHeight);
            HighLightResult result;
            LinePaintBlock linePaintBlock;
            for (int i = 0; i < lines.size(); i++) {
                linePaintBlock = lines.get(i);
                result = ap.drawHighLightLine(mCanvas, linePaintBlock, reader);
                if (result != null) {
                    isHighLight = true;
                    appendHighLightString(result.mString);

                    // The first line that yields a result fixes the start position and top-left
                    // corner. Later results move only the end position and mPoint2, so the
                    // rectangle runs from the first highlighted line to the last.
                    if (!isStartHighLight) {
                        isStartHighLight = true;

                        mCurHighLinePos.setPosition(true, result.mPosition.getPosition(true));
                        mCurHighLinePos.setPosition(false, result.mPosition.getPosition(false));

                        mCurHighLightRect.mPoint1 = ap.fixForScreenPoint(result.mPoints.mPoint1);
                        mCurHighLightRect.mPoint2 = ap.fixForScreenPoint(result.mPoints.mPoint2);
                    } else {
                        mCurHighLinePos.setPosition(false, result.mPosition.getPosition(false));
                        mCurHighLightRect.mPoint2 = ap.fixForScreenPoint(result.mPoints.mPoint2);
                    }
                }
            }
            // The listener is notified and true returned only when some line produced a result and
            // the rectangle is valid; otherwise false is returned.
            if (isHighLight &&
                    mCurHighLightRect != null &&
                    mCurHighLightRect.isValid()) {
                if (mListener != null)
                    mListener.onHighLight(mCurHighLightRect);
                mPicture.endRecording();

                mPageTurner.drawPageHighLightToScreen();
                return true;
            } else {
                mPicture.endRecording();
                mPageTurner.drawPageHighLightToScreen();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean highLightLine(Page page, Point point) {
        AbsPainter ap = mCoreContext.mPainter;
        IReader reader = mCoreContext.mReader;

        Point fixPoint = ap.fixForRenderPoint(page, point);

        mCurHighLightSB.setLength(0);
        LinePaintBlock linePaintBlock = getPaintLineByPoint(page, fixPoint);
        if (linePaintBlock != null) {
            mPicture = ap.getHighlightPicture();
            mCanvas = mPicture.beginRecording(mWidth, mHeight);

            HighLightResult result = ap.drawHighLightLine(mCanvas, linePaintBlock, reader);
            if (result != null) {
                appendHighLightString(result.mString);

                mCurHighLinePos.setPosition(true, result.mPosition.getPosition(true));
                mCurHighLinePos.setPosition(false, result.mPosition.getPosition(false));

                mCurHighLightRect.mPoint1 = ap.fixForScreenPoint(result.mPoints.mPoint1);
                mCurHighLightRect.mPoint2 = ap.fixForScreenPoint(result.mPoints.mPoint2);

                if (mListener != null)
                    mListener.onHighLight(mCurHighLightRect);
            }
            mPicture.endRecording();

            mPageTurner.drawPageHighLightToScreen();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean highLightRect(Page page, TwoPoint twoPoint) {
        AbsPainter ap = mCoreContext.mPainter;
        IReader reader = mCoreContext.mReader;

        Point fixPoint1 = ap.fixForRenderPoint(page, twoPoint.mPoint1);
        Point fixPoint2 = ap.fixForRenderPoint(page, twoPoint.mPoint2);

        TwoPoint tp = new TwoPoint();
        tp.mPoint1 = fixPoint1;
        tp.mPoint2 = fixPoint2;

        mCurHighLightSB.setLength(0);
        List<LinePaintBlock> lines = getPaintLinesByRect(page, tp);
        if (lines != null) {
            mPicture = ap.getHighlightPicture();
            mCanvas = mPicture.beginRecording(mWidth, mHeight);

            int size = lines.size();
            if (size > 1) {
                HighLightResult result, result1;
                HighLightResult result2 = ap.drawHighLightLineX(mCanvas,
                                                                lines.get(0), fixPoint1.x, fixPoint2.x, 0,
                                                                reader);
                if (result2 != null) {
                    appendHighLightString(result2.mString);
                }
                for (int i = 1; i < size - 1; i++) {
                    result = ap.drawHighLightLine(mCanvas, lines.get(i), reader);
                    if (result != null) {
                        appendHighLightString(result.mString);
                    }
                }
                result1 = ap.drawHighLightLineX(mCanvas,
                                                lines.get(size - 1), fixPoint1.x, fixPoint2.x, 1,
                                                reader);
                if (result1 != null) {
                    appendHighLightString(result1.mString);
                }

                // Start position and top-left come from the first line and end position and
                // bottom-right from the last. The listener fires only if both partial lines
                // produced results.
                if (result2 != null && result1 != null) {
                    mCurHighLinePos.setPosition(true, result2.mPosition.getPosition(true));
                    mCurHighLinePos.setPosition(false, result1.mPosition.getPosition(false));

                    mCurHighLightRect.mPoint1 = ap.fixForScreenPoint(result2.mPoints.mPoint1);
                    mCurHighLightRect.mPoint2 = ap.fixForScreenPoint(result1.mPoints.mPoint2);

                    if (mListener != null)
                        mListener.onHighLight(mCurHighLightRect);
                }
            } else if (size == 1) {
                // A selection within one line uses mode 2, clipping that single line at both x
                // values.
                HighLightResult result2 = ap.drawHighLightLineX(mCanvas,
                                                                lines.get(0), fixPoint1.x, fixPoint2.x, 2,
                                                                reader);
                if (result2 != null) {
                    appendHighLightString(result2.mString);

                    mCurHighLinePos.setPosition(true, result2.mPosition.getPosition(true));
                    mCurHighLinePos.setPosition(false, result2.mPosition.getPosition(false));

                    mCurHighLightRect.mPoint1 = ap.fixForScreenPoint(result2.mPoints.mPoint1);
                    mCurHighLightRect.mPoint2 = ap.fixForScreenPoint(result2.mPoints.mPoint2);

                    if (mListener != null)
                        mListener.onHighLight(mCurHighLightRect);
                }
            }

            mPicture.endRecording();

            mPageTurner.drawPageHighLightToScreen();

            return true;
        } else {
            LOG.E("LOG", "rect -> false");
            return false;
        }
    }

    @Override
    public boolean highLightPosition(Page page, ReaderPosition position) {
        return false;
    }

    @Override
    public void clearHighLight() {
        AbsPainter ap = mCoreContext.mPainter;
        Picture picture = ap.getHighlightPicture();
        picture.beginRecording(0, 0);
        picture.endRecording();
        mPageTurner.drawPageHighLightToScreen();
    }

    @Override
    public ReaderPosition getCurHighLinePos() {
        // Returns the field object itself, so later selections change what a caller already holds.
        return mCurHighLinePos;
    }

    @Override
    public String getCurHighLightString() {
        return mCurHighLightSB.toString();
    }

    /**
     * Finds the line first, then the first block whose half-open box [left, left+width) × [top,
     * top+height) contains the point. A point exactly on a right or bottom edge is not inside that
     * block.
     */
    private final AbsPaintBlock getPaintBlockByPoint(Page page, Point point) {
        int x = point.x;
        int y = point.y;

        LinePaintBlock linePaintBlock = getPaintLineByPoint(page, point);
        if (linePaintBlock != null) {
            AbsPaintBlock apb;
            for (int j = 0; j < linePaintBlock.mPaintBlocks.size(); j++) {
                apb = (AbsPaintBlock) linePaintBlock.mPaintBlocks.get(j);
                if (apb != null &&
                        y >= apb.mTop && y < apb.mTop + apb.getPaintHeight() &&
                        x >= apb.mLeft && x < apb.mLeft + apb.getPaintWidth()) {
                    return apb;
                }
            }
        }

        return null;
    }

    /*
     * Returns the first line on the page whose bottom lies below the point's y.
     */
    private final LinePaintBlock getPaintLineByPoint(Page page, Point point) {
        AbsPainter ap = mCoreContext.mPainter;
        List<LinePaintBlock> paintLines = ap.mLinePaintBlockManager.mLines;

        LinePaintBlock linePaintBlock;
        int j = 0;
        int y = point.y;
        for (int i = page.mStartLineIndex; i <= page.mEndLineIndex; i++) {
            linePaintBlock = paintLines.get(i);
            if (linePaintBlock != null) {
                if (y < page.mLineY[j]) {
                    return linePaintBlock;
                }
            }

            j += 1;
        }

        return null;
    }

    private final List<LinePaintBlock> getPaintSectByPoint(Page page, Point point) {
        AbsPainter ap = mCoreContext.mPainter;

        List<LinePaintBlock> lines = ap.mLinePaintBlockManager.mLines;

        LinePaintBlock pb;
        List<LinePaintBlock> sectLines = new ArrayList<LinePaintBlock>();

        int x = point.x;
        int y = point.y;
        boolean isFind = false;
        int lineStart = page.mStartLineIndex;
        int j = 0;

        for (int i = page.mStartLineIndex; i <= page.mEndLineIndex; i++) {
            pb = lines.get(i);
            if (pb != null) {
                if (pb.mIsHeadLine || i == page.mStartLineIndex || i == page.mEndLineIndex) {
                    if (isFind) {
                        for (int k = lineStart; k < i; k++) {
                            pb = lines.get(k);
                            sectLines.add(pb);
                        }
                        // At the page's last line, that line joins the paragraph unless it is
                        // itself a head line that starts a new one.
                        if (i == page.mEndLineIndex) {
                            LinePaintBlock linePaintBlock = lines.get(i);
                            if (linePaintBlock.mIsHeadLine && sectLines.size() != 0) {
                                return sectLines;
                            }
                            sectLines.add(lines.get(i));
                        }
                        return sectLines;
                    } else {
                        // A last line that is not a head line does not open a new paragraph, so
                        // lineStart stays where the current paragraph began.
                        if (i == page.mEndLineIndex && !pb.mIsHeadLine);
                        else
                            lineStart = i;
                    }
                }

                // No break here: the scan continues so that the following boundary can close the
                // paragraph.
                if (y < page.mLineY[j]) {
                    //根据linePaintBlock.mLineLeft,linePaintBlock.mLineLeft + ap.getCanPaintWidth() 判断点击的是否在当前段落
                    if (x >= pb.getLineLeft() && x <= pb.getLineLeft() + ap.getCanPaintWidth()) {
                        isFind = true;
                    }
                }
            }

            j += 1;
        }

        // A hit with no later boundary, such as a tap on the page's last line, takes every line
        // from lineStart through the end line.
        if (isFind) {
            LinePaintBlock pb1;
            for (int i = lineStart; i <= page.mEndLineIndex; i++) {
                pb1 = lines.get(i);
                sectLines.add(pb1);
            }
            return sectLines;
        }

        return null;
    }

    /**
     * The start line is the first line whose mLineY entry is below point1.y and whose span from
     * getLineLeft to getLineLeft plus getCanPaintWidth contains point1.x.
     */
    private final List<LinePaintBlock> getPaintLinesByRect(Page page, TwoPoint twoPoint) {
        AbsPainter ap = mCoreContext.mPainter;

        List<LinePaintBlock> lines = ap.mLinePaintBlockManager.mLines;

        LinePaintBlock linePaintBlock;

        int lineStartIndex = -1;
        int lineEndIndex = -1;

        int j = 0;
        int x = twoPoint.mPoint1.x;
        int y = twoPoint.mPoint1.y;
        for (int i = page.mStartLineIndex; i <= page.mEndLineIndex; i++) {
            linePaintBlock = lines.get(i);
            if (linePaintBlock != null) {
                if (y < page.mLineY[j]) {
                    if (x >= linePaintBlock.getLineLeft() &&
                            x <= linePaintBlock.getLineLeft() + ap.getCanPaintWidth()) {
                        lineStartIndex = i;
                        lineEndIndex = i;
                        break;
                    }
                }
            }

            j += 1;
        }

        if (lineStartIndex != -1) {
            // j still indexes the start line's entry in mLineY
            x = twoPoint.mPoint2.x;
            y = twoPoint.mPoint2.y;
            // lineEndIndex moves to each later line whose previous mLineY entry is less than
            // point2.y and whose span contains point2.x. If none qualifies, the range is the start
            // line alone.
            for (int i = lineStartIndex; i <= page.mEndLineIndex; i++) {
                linePaintBlock = lines.get(i);
                if (linePaintBlock != null) {
                    if (j == 0 || y > page.mLineY[j - 1]) {
                        if (x >= linePaintBlock.getLineLeft() &&
                                x <= linePaintBlock.getLineLeft() + ap.getCanPaintWidth()) {
                            lineEndIndex = i;
                        }
                    }
                }

                j += 1;
            }
        }

        if (lineStartIndex != -1 && lineEndIndex != -1) {
            // subList is a view over the painter's line list, inclusive of lineEndIndex.
            return lines.subList(lineStartIndex, lineEndIndex + 1);
        }

        return null;
    }

    @Override
    public void setOnHighLightEventListener(OnHighLightListener l) {
        mListener = l;
    }

    private final void appendHighLightString(String s) {
        // A single space is inserted only when the buffer's last character and the new segment's
        // first character both pass Util.inWords, so adjacent line fragments are not run together.
        if (s != null &&
                s.length() > 0 &&
                Util.inWords(s.charAt(0))) {
            int len = mCurHighLightSB.length();
            if (len > 0 && Util.inWords(mCurHighLightSB.charAt(mCurHighLightSB.length() - 1)))
                mCurHighLightSB.append(" ");
        }

        mCurHighLightSB.append(s);
    }
}
