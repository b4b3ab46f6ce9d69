package wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a page's view in a frame of its own, so the frame can be shown, hidden and moved while
 * the page's view keeps its own layout parameters.
 */
public class ViewWrapper {

    private ViewWrapper() {
    }

    public static View wrap(View view) {
        FrameLayout frame = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        frame.addView(view, lp);
        return frame;
    }
}
