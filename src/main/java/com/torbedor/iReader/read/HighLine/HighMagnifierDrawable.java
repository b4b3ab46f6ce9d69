/*
 * Draws a magnifier bubble near a touch point: a clipped, vertically shifted copy of the page
 * highlight from HighLighter, framed by a nine-patch background and arrow bitmaps. preparePoint
 * must run before draw, because it creates mPoint and clamps the bubble against mScreenWid, which
 * callers assign directly. draw picks one of three placements from mIsLeftMove and the space above
 * the point.
 */
package com.torbedor.iReader.read.HighLine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.dialog.item.MenuID;

public class HighMagnifierDrawable extends Drawable {
	private final static int OFFSET = 20;
	private final static int MOVE_OFFSET = 20;

	private int mPointX = 0;
	/**
	 * Static, but reassigned to 150dp in pixels by every constructor; it is the bubble width used
	 * for the frame and for clamping.
	 */
	private static int MAGNIW = 0;
	private Paint mPaint;
	private Bitmap mBgBitmap;
	private Bitmap mDownArrowBitmap = null;
	private Bitmap mUpArrowBitmap = null;
	private Bitmap mUpSmallBitmap;
	private Bitmap mDownSamllBitmap;
	private Point mPoint;

	private int mBitWid;
	private int mBitHei;
	private boolean mIsLeftMove = false;
	private int mMagBottom;

	private HighLighter mHighLighter;

	public int mScreenWid;
	public int mScreenHei;

	public HighMagnifierDrawable(HighLighter hl) {
		mHighLighter = hl;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mBgBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.magnifier_plus, null);

		mDownArrowBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.magnifier_triangle_down, null);

		mUpSmallBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.magnifier_triangle_on_small, null);
		mDownSamllBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.magnifier_triangle_down_big, null);

		mUpArrowBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.magnifier_triangle_on, null);
		mBitHei = mBgBitmap.getHeight();
		// Distance kept between the touch point and the bubble's near edge: background height plus
		// OFFSET.
		mMagBottom = mBitHei + OFFSET;
		MAGNIW = Util.dipToPixel(APP.getAppContext(), 150);
		mBitWid = MAGNIW;
	}

	@Override
	public void draw(Canvas canvas) {
		// The branch methods call restore once after drawing the page content, dropping the clip
		// and shift so the frame is drawn in plain screen coordinates.
		canvas.save();
		canvas.save();
		if (!mIsLeftMove) {
			drawRight(canvas);
		} else {
			drawLeft(canvas);
		}

		canvas.restore();
	}

	private void drawLeft(Canvas canvas) {
		// Example: mMagBottom 120 and point.y 500 give maTop 260 and topY -220. When maTop is 10
		// or less, the bubble moves below the point instead.
		int maTop = mPoint.y - (mMagBottom << 1);

		int topY = -(mMagBottom << 1) + OFFSET;

		if (maTop > 10) {
			Rect rect = new Rect(mPoint.x, mPoint.y - OFFSET + topY, mPoint.x + mBitWid, mPoint.y + mBitHei + topY - OFFSET);
			canvas.clipRect(rect);
			canvas.translate(0, topY);
			mHighLighter.drawHighLightPointToCanvas(canvas);

			canvas.restore();

			Rect rectdst = new Rect(0, 0, MAGNIW, mBgBitmap.getHeight());
			canvas.translate(mPoint.x, maTop);
			NinePatch np = new NinePatch(mBgBitmap, mBgBitmap.getNinePatchChunk(), null);
			np.draw(canvas, rectdst);

			// Right-shifting by one halves the difference, centring the arrow horizontally in the
			// bubble.
			canvas.drawBitmap(mDownArrowBitmap, (MAGNIW - mDownArrowBitmap.getWidth()) >> 1, mBitHei - 2, null);
			// The marker is placed at the unclamped touch x relative to the bubble's left edge, so
			// it still points at the finger when the bubble is pinned to a screen side.
			canvas.drawBitmap(mDownSamllBitmap, mPointX - mPoint.x -(mDownSamllBitmap.getWidth() >>1), 0 + 5, null);
		}
		else {
			drawLeftByDown(canvas);
		}
	}

	private void drawLeftByDown(Canvas canvas) {
		// The bubble is placed mMagBottom below the point, with its up arrow pointing back at the
		// touch.
		Rect rect = new Rect(mPoint.x, mPoint.y + mMagBottom, mPoint.x + mBitWid, mPoint.y + mMagBottom + mBitHei);
		canvas.clipRect(rect);
		canvas.translate(0, mMagBottom + OFFSET);
		mHighLighter.drawHighLightPointToCanvas(canvas);

		canvas.restore();

		Rect rectdst = new Rect(0, 0, MAGNIW, mBgBitmap.getHeight());
		canvas.translate(mPoint.x, mPoint.y + mMagBottom);
		NinePatch np = new NinePatch(mBgBitmap, mBgBitmap.getNinePatchChunk(), null);
		np.draw(canvas, rectdst);
		canvas.drawBitmap(mUpArrowBitmap, (MAGNIW - mUpArrowBitmap.getWidth()) >> 1, -mUpArrowBitmap.getHeight() + 3, null);
		canvas.drawBitmap(mDownSamllBitmap, mPointX - mPoint.x -(mDownSamllBitmap.getWidth() >>1), 0 + 5, null);
	}

	private void drawRight(Canvas canvas) {
		// Prefer the area above the point; fall back to below when it would overlap the menu header
		Rect rect = new Rect(mPoint.x, mPoint.y - mBitHei - mMagBottom, mPoint.x + mBitWid, mPoint.y - mMagBottom);
		// If the bubble above the point would start inside the menu header height, it is placed
		// below the point instead.
		if (rect.top < MenuID.MENU_HEAD_HEI) {
			rect = new Rect(mPoint.x, mPoint.y + mMagBottom, mPoint.x + mBitWid, mPoint.y + mMagBottom + mBitHei);
			canvas.clipRect(rect);
			canvas.translate(0, mMagBottom + mBitHei - OFFSET);
			mHighLighter.drawHighLightPointToCanvas(canvas);
			canvas.restore();

			Rect rectdst = new Rect(0, 0, MAGNIW, mBgBitmap.getHeight());
			canvas.translate(mPoint.x, mPoint.y + mMagBottom);
			NinePatch np = new NinePatch(mBgBitmap, mBgBitmap.getNinePatchChunk(), null);
			np.draw(canvas, rectdst);

			canvas.drawBitmap(mUpArrowBitmap, (MAGNIW - mUpArrowBitmap.getWidth()) >> 1, -mUpArrowBitmap.getHeight() + 3, null);

			canvas.drawBitmap(mDownSamllBitmap, mPointX - mPoint.x -(mDownSamllBitmap.getWidth() >>1), 0 + 5, null);
		} else {
			canvas.clipRect(rect);
			canvas.translate(0, -(mMagBottom + OFFSET));
			mHighLighter.drawHighLightPointToCanvas(canvas);
			canvas.restore();

			Rect rectdst = new Rect(0, 0, MAGNIW, mBgBitmap.getHeight());
			canvas.translate(mPoint.x, mPoint.y - mBitHei - mMagBottom);
			NinePatch np = new NinePatch(mBgBitmap, mBgBitmap.getNinePatchChunk(), null);
			np.draw(canvas, rectdst);

			canvas.drawBitmap(mDownArrowBitmap, (MAGNIW -
			 mDownArrowBitmap.getWidth()) >> 1, (mBitHei - 2), null);
			canvas.drawBitmap(mUpSmallBitmap,mPointX-mPoint.x-(mUpSmallBitmap.getWidth()>>1),  mBitHei - mUpSmallBitmap.getHeight() - 0 - 5, null);
		}
	}

	/**
	 * Centres the bubble on x, then pins it either 5px from the right edge or to 0 on the left.
	 * Example: width 300 on a 1080 screen with x 1000 gives 850, then 775. mPointX keeps the raw x
	 * for the marker.
	 */
	public void preparePoint(int x, int y, boolean isLeftMove) {
		mIsLeftMove = isLeftMove;
		mPoint = new Point();
		mPoint.x = x;
		mPoint.y = y;
		mPointX = x;

		mPoint.x = mPoint.x - (mBitWid >> 1);
		if (mPoint.x + mBitWid >= mScreenWid) {
			mPoint.x = mScreenWid - mBitWid - 5;
		} else if (mPoint.x <= 0) {
			mPoint.x = 0;
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void clearMemery() {
		// Each bitmap is recycled only if it is not already recycled, so a second call skips those
		// already freed.
		if (!mDownArrowBitmap.isRecycled()) {
			mDownArrowBitmap.recycle();
		}
		if (!mDownSamllBitmap.isRecycled()) {
			mDownSamllBitmap.recycle();
		}
		if (!mBgBitmap.isRecycled()) {
			mBgBitmap.recycle();
		}
		if (!mUpArrowBitmap.isRecycled()) {
			mUpArrowBitmap.recycle();
		}
		if (!mUpSmallBitmap.isRecycled()) {
			mUpSmallBitmap.recycle();
		}
	}
}
