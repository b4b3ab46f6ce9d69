/*
 * Runs on the main handler after a shelf animation ends: it either hides the fragment's bottom
 * edit bar while keeping its space, or exits edit mode with the stored callback.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

public class ShelfAnimationEndRunnable implements Runnable {

    public final ShelfAnimationListener outer;

    public ShelfAnimationEndRunnable(ShelfAnimationListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.hideBottomBar) {
            BookShelfFragment.getBottomEditBar(outer.fragment).setVisibility(View.INVISIBLE);
        } else {
            BookShelfFragment.exitEditMode(outer.fragment, outer.callback);
        }
    }
}
