package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Core.Class.TwoPointF;

/**
 * The body of the highlight menu: draws a small arrow on the edge facing the selection, under the
 * selection's middle (below the selection: top edge; above it: bottom edge; centred: none).
 */
public class DictHighlightLinearLayout extends LinearLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mShowPosition;
    private TwoPointF mAnchor;

    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setColor(0xFF333333);
    }

    /** 0: the menu is above the selection, 1: below it, 2: neither (no arrow). */
    public void setShowPosition(int showPosition) {
        mShowPosition = showPosition;
        invalidate();
    }

    public void setAnchorPoint(TwoPointF anchor) {
        mAnchor = anchor;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAnchor == null || mShowPosition == 2 || mAnchor.mPoint1 == null || mAnchor.mPoint2 == null) {
            return;
        }
        int[] at = new int[2];
        getLocationInWindow(at);
        float x = (mAnchor.mPoint1.x + mAnchor.mPoint2.x) / 2f - at[0];
        float size = 8 * getResources().getDisplayMetrics().density;
        x = Math.max(size, Math.min(getWidth() - size, x));
        float edge = mShowPosition == 1 ? size : getHeight() - size;
        float tip = mShowPosition == 1 ? 0 : getHeight();
        mPath.reset();
        mPath.moveTo(x - size, edge);
        mPath.lineTo(x, tip);
        mPath.lineTo(x + size, edge);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
