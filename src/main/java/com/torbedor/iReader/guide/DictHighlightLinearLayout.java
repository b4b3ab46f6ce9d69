package com.torbedor.iReader.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.vellelor.iReaderFree.R;

/**
 * The body of the highlight menu. It places the menu's arrow: on the edge facing the selection
 * (below it: the top arrow; above it: the bottom one; centred over it: none), under the
 * selection's middle.
 */
public class DictHighlightLinearLayout extends LinearLayout {
    private int mShowPosition = 2;
    private TwoPointF mAnchor;
    private int mPopupLeft;

    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0: the menu is above the selection, 1: below it, 2: over it. */
    public void setShowPosition(int showPosition) {
        mShowPosition = showPosition;
        placeArrows();
    }

    public void setAnchorPoint(TwoPointF anchor) {
        mAnchor = anchor;
        placeArrows();
    }

    /** The menu's left edge, so that the arrow stands under the selection's middle. */
    public void setAnchorX(int popupLeft) {
        mPopupLeft = popupLeft;
        placeArrows();
    }

    private void placeArrows() {
        View root = (View) getParent();
        if (root == null) {
            return;
        }
        View top = root.findViewById(R.id.highlight_arrow_top);
        View bottom = root.findViewById(R.id.highlight_arrow_bottom);
        if (top == null || bottom == null) {
            return;
        }
        top.setVisibility(mShowPosition == 1 ? VISIBLE : INVISIBLE);
        bottom.setVisibility(mShowPosition == 0 ? VISIBLE : INVISIBLE);
        if (mAnchor != null && mAnchor.mPoint1 != null && mAnchor.mPoint2 != null) {
            float x = (mAnchor.mPoint1.x + mAnchor.mPoint2.x) / 2f - mPopupLeft - top.getLayoutParams().width / 2f;
            x = Math.max(0, Math.min(getWidth() - top.getLayoutParams().width, x));
            top.setTranslationX(x);
            bottom.setTranslationX(x);
        }
    }
}
