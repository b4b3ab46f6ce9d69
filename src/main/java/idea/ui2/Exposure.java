package idea.ui2;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** Tells which children of a scrolling row are on screen: at once and again after each scroll. */
public class Exposure {
    public interface OnExposeListener {
        /** child i of the row's content is visible. */
        void onExpose(View view, int i);
    }

    /** A list row that reports its own exposure. */
    public interface Exposable {
        boolean needsExposure();

        void onExposed(View view);
    }

    public void watch(final ViewGroup row, final OnExposeListener listener) {
        report(row, listener);
        row.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                report(row, listener);
            }
        });
    }

    private static void report(ViewGroup row, OnExposeListener listener) {
        ViewGroup content = row.getChildCount() == 1 && row.getChildAt(0) instanceof ViewGroup ? (ViewGroup) row.getChildAt(0) : row;
        Rect seen = new Rect();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.getLocalVisibleRect(seen)) {
                listener.onExpose(child, i);
            }
        }
    }
}
