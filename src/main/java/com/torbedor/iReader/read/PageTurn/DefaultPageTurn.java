/*
 * Turns pages at once: the new front page is drawn into the spare bitmap, which then becomes the
 * shown one. While dragging, the two pages are drawn shifted by the drag distance.
 */
package com.torbedor.iReader.read.PageTurn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.Core.CoreContext;

public class DefaultPageTurn implements IPageTurn {
	protected final CoreContext mCore;
	protected final SurfaceHolder mHolder;
	/** The page on screen and the one being turned to. */
	protected Bitmap mCurrentBmp, mNextBmp;
	protected boolean mDraggingStart, mTurnNext;
	protected long mBookId;
	protected OnPageTurnListener mListener;

	public DefaultPageTurn(CoreContext core, SurfaceHolder holder, Bitmap currentBmp, Bitmap nextBmp) {
		mCore = core;
		mHolder = holder;
		mCurrentBmp = currentBmp;
		mNextBmp = nextBmp;
	}

	/** Draws the context's front page (with its info bar when info) into bitmap. */
	protected void renderPage(Bitmap bitmap, boolean info) {
		bitmap.eraseColor(0);
		mCore.drawPageToCanvas(mCore.getFrontPage(), new Canvas(bitmap), info);
	}

	/** The new page becomes the shown one and goes to the screen. */
	protected void finishTurn() {
		Bitmap b = mCurrentBmp;
		mCurrentBmp = mNextBmp;
		mNextBmp = b;
		show();
	}

	protected void show() {
		mCore.mPainter.drawBitmapToScreen(mCurrentBmp, mHolder);
		if (mListener != null) {
			mListener.onDrawToScreen();
		}
	}

	/** Draws the turn dx pixels along: the old page moves out and the new one follows it. */
	protected void drawShifted(int dx) {
		Canvas canvas = mHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			int w = mCurrentBmp.getWidth();
			int sign = mTurnNext ? -1 : 1;
			canvas.drawBitmap(mCurrentBmp, sign * dx, 0, null);
			canvas.drawBitmap(mNextBmp, sign * dx - sign * w, 0, null);
		} finally {
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void startPageTurning(Context context, int pageStartY, int x, boolean isTurnNext) {
		mTurnNext = isTurnNext;
		renderPage(mNextBmp, true);
		finishTurn();
	}

	@Override
	public void stopPageTurnLoop() {
		mDraggingStart = false;
	}

	@Override
	public void startPageDragging(TwoPoint point) {
		mDraggingStart = true;
		mTurnNext = point.isForward(true);
		renderPage(mNextBmp, true);
	}

	@Override
	public void drawPageDragging(TwoPoint point) {
		if (mDraggingStart) {
			drawShifted(Math.abs(point.mPoint2.x - point.mPoint1.x));
		}
	}

	@Override
	public void drawPageDragEnd(Context context) {
		if (mDraggingStart) {
			mDraggingStart = false;
			finishTurn();
		}
	}

	@Override
	public boolean isDraggingStart() {
		return mDraggingStart;
	}

	@Override
	public void setDraggingStart(boolean isDraggingStart) {
		mDraggingStart = isDraggingStart;
	}

	@Override
	public void drawPageHighLightToScreen() {
		show();
	}

	@Override
	public void drawPageHighLightToCanvas(Canvas canvas) {
		mCore.mPainter.drawBitmapToCanvas(mCurrentBmp, canvas);
	}

	@Override
	public void drawPageRefresh() {
		renderPage(mCurrentBmp, true);
		show();
	}

	@Override
	public void drawPageOnly() {
		renderPage(mCurrentBmp, false);
		show();
	}

	/** Redraws the info bar of the shown page (bSlide: a slide or chapter turn changed it). */
	@Override
	public void drawInfomationOnly(boolean bSlideBookOrTurnNextChapter) {
		mCore.drawInfoBarToCanvas(mCore.getFrontPage(), new Canvas(mCurrentBmp));
		show();
	}

	@Override
	public void setBookId(long bookId) {
		mBookId = bookId;
	}

	@Override
	public void setOnPageTurnListener(OnPageTurnListener listener) {
		mListener = listener;
	}
}
