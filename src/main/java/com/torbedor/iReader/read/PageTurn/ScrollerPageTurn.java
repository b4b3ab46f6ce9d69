/*
 * Turns pages by sliding: the scroller moves the old page out and the new one in, frame by frame,
 * until it ends or stopPageTurnLoop is called. In scroll-page mode pages slide up instead.
 */
package com.torbedor.iReader.read.PageTurn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.widget.Scroller;

import com.torbedor.iReader.read.Core.CoreContext;

public class ScrollerPageTurn extends DefaultPageTurn {
	protected final Scroller mScroller;
	private final boolean mScrollPage;
	private volatile boolean mStop;

	public ScrollerPageTurn(CoreContext core, SurfaceHolder holder, Bitmap currentBmp, Bitmap nextBmp, Scroller scroller,
			boolean isScrollPage) {
		super(core, holder, currentBmp, nextBmp);
		mScroller = scroller;
		mScrollPage = isScrollPage;
	}

	@Override
	protected void drawShifted(int d) {
		if (!mScrollPage) {
			super.drawShifted(d);
			return;
		}
		Canvas canvas = mHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			int h = mCurrentBmp.getHeight();
			int sign = mTurnNext ? -1 : 1;
			canvas.drawBitmap(mCurrentBmp, 0, sign * d, null);
			canvas.drawBitmap(mNextBmp, 0, sign * d - sign * h, null);
		} finally {
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void startPageTurning(Context context, int pageStartY, int x, boolean isTurnNext) {
		mTurnNext = isTurnNext;
		mStop = false;
		renderPage(mNextBmp, true);
		int distance = mScrollPage ? mCurrentBmp.getHeight() : mCurrentBmp.getWidth();
		mScroller.startScroll(0, 0, distance, 0);
		while (!mStop && mScroller.computeScrollOffset()) {
			drawShifted(mScroller.getCurrX());
		}
		mScroller.forceFinished(true);
		finishTurn();
	}

	@Override
	public void stopPageTurnLoop() {
		mStop = true;
		super.stopPageTurnLoop();
	}
}
