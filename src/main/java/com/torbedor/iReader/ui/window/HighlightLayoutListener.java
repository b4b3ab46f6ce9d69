/*
 * Waits until the highlight panel is ready at a global layout pass, then detaches itself and posts
 * a HighlightLayoutTask on the main handler. That task does the actual sizing and positioning, and
 * it reads the geometry captured in these final fields straight from this listener.
 */
package com.torbedor.iReader.ui.window;

import android.view.ViewTreeObserver;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

public class HighlightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WindowReadHighlight highlight;
    public final int maxWidth;
    public final int margin;
    public final int anchorY;
    public final TwoPointF points;
    public final int offset;
    public final boolean animate;

    public HighlightLayoutListener(final WindowReadHighlight highlight, int maxWidth, int margin, int anchorY, TwoPointF points, int offset, boolean animate) {
        this.highlight = highlight;
        this.maxWidth = maxWidth;
        this.margin = margin;
        this.anchorY = anchorY;
        this.points = points;
        this.offset = offset;
        this.animate = animate;
    }

    @Override
    public void onGlobalLayout() {
        // If the panel is not ready yet, the listener stays attached and tries again on the next
        // layout pass.
        if (!WindowReadHighlight.isReady(highlight))
            return;

        // Detaching first means later layout passes, such as those caused by the task's own
        // resizing, cannot queue more tasks.
        WindowReadHighlight.getPanelView(highlight).getViewTreeObserver().removeGlobalOnLayoutListener(this);

        IreaderApplication.getInstance().getMainHandler().postDelayed(new HighlightLayoutTask(this), 0L);
    }
}
