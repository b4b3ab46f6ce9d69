/*
 * Keeps the fragment's loading-shelf flag true while a shelf animation runs and clears it when the
 * animation ends. The follow-up step is then posted to the main handler, so it runs later rather
 * than inside the animation callback. The hideBottomBar flag decides which step
 * ShelfAnimationEndRunnable takes.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

public class ShelfAnimationListener implements Animation.AnimationListener {

    public final BookShelfFragment fragment;
    public final boolean hideBottomBar;
    public final BookShelfFragment.AnimationCallback callback;

    public ShelfAnimationListener(BookShelfFragment outer, boolean hideBottomBar, BookShelfFragment.AnimationCallback callback) {
        this.fragment = outer;
        this.hideBottomBar = hideBottomBar;
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        BookShelfFragment.setLoadingShelfFlag(fragment, false);
        IreaderApplication.getInstance().getMainHandler().post(new ShelfAnimationEndRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {
        BookShelfFragment.setLoadingShelfFlag(fragment, true);
    }
}
