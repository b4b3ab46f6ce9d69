package com.torbedor.iReader.ui.window;

import android.view.View;

/**
 * What the reading menu bars (the book's and the comic's) share with their hosts.
 */
public final class WindowMenu_Bar {
    private WindowMenu_Bar() {
    }

    /** Told when a menu entry that may carry a red point is shown (by its menu id). */
    public interface IRedPointListener {
        void onViewShow(int menuId, View view);
    }
}
