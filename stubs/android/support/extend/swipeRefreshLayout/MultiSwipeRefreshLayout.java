// Stand-in for the swipe-refresh extension library (not served): a SwipeRefreshLayout whose pull
// starts only while none of the given children can scroll up any further.
package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] mSwipeableChildren = new View[0];

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(View... children) {
        mSwipeableChildren = children == null ? new View[0] : children;
    }

    @Override
    public boolean canChildScrollUp() {
        for (View child : mSwipeableChildren) {
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return mSwipeableChildren.length == 0 && super.canChildScrollUp();
    }
}
