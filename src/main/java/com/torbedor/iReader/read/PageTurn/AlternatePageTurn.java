/*
 * Turns pages by covering: the new page slides in over the old one, which stays in place.
 */
package com.torbedor.iReader.read.PageTurn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.widget.Scroller;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.CoreContext;

public class AlternatePageTurn extends ScrollerPageTurn {

	public AlternatePageTurn(CoreContext core, SurfaceHolder holder, Bitmap currentBmp, Bitmap nextBmp) {
		super(core, holder, currentBmp, nextBmp, new Scroller(APP.getAppContext()), false);
	}

	@Override
	protected void drawShifted(int dx) {
		Canvas canvas = mHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			int w = mCurrentBmp.getWidth();
			canvas.drawBitmap(mCurrentBmp, 0, 0, null);
			canvas.drawBitmap(mNextBmp, mTurnNext ? w - dx : dx - w, 0, null);
		} finally {
			mHolder.unlockCanvasAndPost(canvas);
		}
	}
}
